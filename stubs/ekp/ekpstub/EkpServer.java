// Stand-in for the EKP enterprise portal server: answers the Selnotix EMP app's protocol, computed from /ekpstub/data.json.
package ekpstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public final class EkpServer {
    private static final String P = "/third/pda/";
    private static final String UPDATE_DIR = "/Solution/Mobile/download/";
    private static final String FILTER_FIELD = "fdFilter";
    private static final Set<String> SECURED = Set.of("count.jsp", "list.jsp", "cate.jsp", "tabs.jsp", "doc.jsp", "search.jsp", "filter.jsp",
            "filter_result.jsp", "msg_register.jsp", "msg_setting.jsp", "msg.jsp", "create.jsp", "app_download.jsp");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Object> data, design, login, icons, update;
    private final List<Map<String, Object>> users, docs, cats;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> readBy = new ConcurrentHashMap<>();
    private final List<String> devices = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final AtomicInteger logouts = new AtomicInteger(), logins = new AtomicInteger();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final byte[] apk;

    private record Session(String login, long timeoutMs, AtomicLong last) {}

    private EkpServer(int port) throws IOException {
        try (InputStream in = EkpServer.class.getResourceAsStream("/ekpstub/data.json")) {
            if (in == null) throw new IOException("resource /ekpstub/data.json not found");
            data = obj(Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        design = obj(data.get("design"));
        login = obj(design.get("login"));
        icons = obj(data.get("icons"));
        update = obj(data.get("update"));
        users = objs(data.get("users"));
        docs = objs(data.get("docs"));
        cats = objs(data.get("categories"));
        apk = makeApk();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static EkpServer start(int port) {
        try { return new EkpServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static void main(String[] args) {
        EkpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("EKP stub serving at " + s.baseUrl());
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/ekp"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    // read-only accessors for tests
    public List<String> registeredDevices() { return List.copyOf(devices); }

    public int logoutCount() { return logouts.get(); }

    public int loginCount() { return logins.get(); }

    public Set<String> docsReadBy(String loginName) { return Set.copyOf(readBy.getOrDefault(loginName, Set.of())); }

    public List<String> requestLog() { return List.copyOf(requests); }

    public byte[] attachmentBytes(String name) {
        Object t = obj(data.get("attachments")).get(name);
        return t == null ? null : t.toString().getBytes(StandardCharsets.UTF_8);
    }

    public byte[] apkBytes() { return apk.clone(); }

    // request dispatch
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path);
            Map<String, List<String>> q = params(ex);
            if (path.startsWith(UPDATE_DIR)) updateFiles(ex, path.substring(UPDATE_DIR.length()));
            else if (path.startsWith("/ekp/")) route(ex, path.substring(4), q);
            else send(ex, 404, "text/plain", "not found");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String p, Map<String, List<String>> q) throws IOException {
        Map<String, Object> v = obj(data.get("versions"));
        switch (p) {
            case P + "resource/html/pdacfg.html" -> json(ex, map("versionUrl", P + "design_version.jsp", "cfgUrl", P + "design.jsp"));
            case P + "design_version.jsp" -> json(ex, map("version", design.get("version")));
            case P + "design.jsp" -> json(ex, design);
            case P + "config_version.jsp" -> {
                Session s = session(ex);
                if (s != null && users.stream().anyMatch(u -> u.get("login").equals(s.login()) && Boolean.FALSE.equals(u.get("mobile"))))
                    json(ex, map("message", "该账号未开通移动办公", "errorPage", "true"));
                else json(ex, map("menuVersion", v.get("menu"), "iconVersion", v.get("icon")));
            }
            case P + "menu.jsp" -> json(ex, map("menuVersion", v.get("menu"), "menus", withBase(data.get("menus"), hostUrl(ex) + "/ekp")));
            case P + "icon.jsp" -> json(ex, iconInfo(v));
            default -> {
                if (p.startsWith(P + "img/")) image(ex, p.substring(P.length() + 4));
                else if (p.equals(login.get("url"))) login(ex, q, false);
                else if (p.equals(login.get("cookieUrl"))) login(ex, q, true);
                else if (p.equals(obj(design.get("logout")).get("url"))) logout(ex);
                else if (!p.startsWith(P) || !(SECURED.contains(p.substring(P.length())) || p.startsWith(P + "att/"))) send(ex, 404, "text/plain", "not found");
                else {
                    Session s = session(ex);
                    if (s == null) json(ex, map("message", "登录已超时请重新登录", "errorPage", "true", "relogin", "true"));
                    else secured(ex, p.substring(P.length()), q, s.login());
                }
            }
        }
    }

    private void secured(HttpExchange ex, String name, Map<String, List<String>> q, String user) throws IOException {
        switch (name) {
            case "count.jsp" -> json(ex, map("count", String.valueOf(unread(user, d -> eq(d, "list", first(q, "list"))).size())));
            case "list.jsp" -> json(ex, page(q, docItems(user, d -> first(q, "list") != null
                    ? eq(d, "list", first(q, "list")) : eq(d, "module", first(q, "module"))), false));
            case "cate.jsp" -> category(ex, q, user);
            case "tabs.jsp" -> {
                Object tabs = obj(data.get("tabs")).get(first(q, "module"));
                if (tabs == null) send(ex, 404, "text/plain", "no such module"); else json(ex, tabs);
            }
            case "doc.jsp" -> document(ex, first(q, "id"), user);
            case "search.jsp" -> search(ex, q, user);
            case "filter.jsp" -> json(ex, map("filters", data.get("filters"), "buttons", List.of(map("name", "筛选",
                    "url", P + "filter_result.jsp?scope=" + first(q, "scope"), "type", "filter", "dataField", map("filterField", FILTER_FIELD)))));
            case "filter_result.jsp" -> filterResult(ex, q, user);
            case "msg_register.jsp" -> {
                String token = first(q, "deviceToken");
                if (token != null && !devices.contains(token)) devices.add(token);
                json(ex, map("dataUrl", P + "msg.jsp"));
            }
            case "msg_setting.jsp" -> json(ex, map("success", "true", "msgStatus", first(q, "msgStatus")));
            case "msg.jsp" -> json(ex, page(q, unread(user, d -> eq(d, "list", "todo")).stream().map(d -> docItem(d, user)).toList(), true));
            case "create.jsp" -> html(ex, "新建文档", "<form method=\"post\"><input type=\"hidden\" name=\"list\" value=\"" + esc(first(q, "list"))
                    + "\"/><p>主题 <input name=\"subject\"/></p><p><textarea name=\"body\"></textarea></p><input type=\"submit\" value=\"提交\"/></form>");
            case "app_download.jsp" -> html(ex, "下载应用", "<p>应用 " + esc(first(q, "app")) + " 尚未安装。</p><p><a href=\""
                    + UPDATE_DIR + update.get("appName") + "\">下载 " + update.get("appName") + "</a></p>");
            default -> attachment(ex, name.substring(4));
        }
    }

    // login, logout and sessions
    private void login(HttpExchange ex, Map<String, List<String>> q, boolean second) throws IOException {
        String name = first(q, (String) login.get("nameField")), pw = first(q, (String) login.get("passwordField"));
        Map<String, Object> u = users.stream().filter(x -> x.get("login").equals(name)).findFirst().orElse(null);
        if (u == null || !u.get("password").equals(pw)) {
            json(ex, map("success", "false", "message", "用户名或密码错误"));
        } else if (!second && Boolean.TRUE.equals(u.get("twoStep"))) {
            json(ex, map("redirect", "true"));
        } else if (second && first(q, "redirectto") == null) {
            json(ex, map("success", "false", "message", "缺少参数redirectto"));
        } else {
            String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sessions.put(id, new Session(name, Long.parseLong(u.get("timeout").toString()) * 1000, new AtomicLong(System.currentTimeMillis())));
            logins.incrementAndGet();
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
            json(ex, map("success", "true", "username", u.get("name"), "timeout", u.get("timeout")));
        }
    }

    private void logout(HttpExchange ex) throws IOException {
        String id = sessionId(ex);
        if (id != null) sessions.remove(id);
        logouts.incrementAndGet();
        json(ex, map("success", "true"));
    }

    private Session session(HttpExchange ex) {
        String id = sessionId(ex);
        Session s = id == null ? null : sessions.get(id);
        long now = System.currentTimeMillis();
        if (s != null && now - s.last().getAndSet(now) <= s.timeoutMs()) return s;
        if (s != null) sessions.remove(id);
        return null;
    }

    private static String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : header.split(";")) {
                String t = c.trim();
                if (t.startsWith("JSESSIONID=")) return t.substring(11);
            }
        return null;
    }

    // documents, lists and categories
    private List<Map<String, Object>> unread(String user, Predicate<Map<String, Object>> f) {
        Set<String> read = readBy.getOrDefault(user, Set.of());
        return docs.stream().filter(f).filter(d -> !read.contains(d.get("id"))).toList();
    }

    private List<Object> docItems(String user, Predicate<Map<String, Object>> f) {
        return docs.stream().filter(f).map(d -> (Object) docItem(d, user)).toList();
    }

    private Map<String, Object> docItem(Map<String, Object> d, String user) {
        boolean read = readBy.getOrDefault(user, Set.of()).contains(d.get("id"));
        return map("subject", d.get("subject"), "summary", d.get("summary"), "url", P + "doc.jsp?id=" + d.get("id"),
                "type", "doc", "icons", List.of(read ? "doc.png" : "new.png"));
    }

    private static Map<String, Object> page(Map<String, List<String>> q, List<?> items, boolean allByDefault) {
        int count = items.size();
        int rows = Math.max(1, num(first(q, "rowsize"), allByDefault ? Math.max(count, 1) : 5));
        int pageno = Math.max(1, num(first(q, "pageno"), 1));
        int from = Math.min(count, (pageno - 1) * rows);
        return map("pageCount", String.valueOf((count + rows - 1) / rows), "pageno", String.valueOf(pageno),
                "count", String.valueOf(count), "docs", items.subList(from, Math.min(count, from + rows)));
    }

    private void category(HttpExchange ex, Map<String, List<String>> q, String user) throws IOException {
        String id = first(q, "id") == null ? "root" : first(q, "id");
        if (!id.equals("root") && cats.stream().noneMatch(c -> eq(c, "id", id))) { send(ex, 404, "text/plain", "no such category"); return; }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> c : cats) {
            if (!eq(c, "parent", id)) continue;
            String cid = (String) c.get("id"), url = P + "cate.jsp?id=" + cid;
            Map<String, Object> filter = map("icon", "filter.png", "name", "筛选", "url", P + "filter.jsp?scope=" + cid,
                    "type", "filter", "dataField", map("filterField", FILTER_FIELD));
            Map<String, Object> search = map("icon", "search.png", "name", "搜索", "url", design.get("ftSearchUrl") + "?scope=" + cid,
                    "type", "search", "dataField", map());
            items.add(map("subject", c.get("name"), "summary", "共" + inScope(cid).size() + "篇文档", "url", url,
                    "type", "cate", "icons", List.of("cate.png"), "buttons", List.of(
                            map("icon", "cate.png", "name", c.get("name"), "url", url, "type", "list",
                                    "dataField", map(), "nextbuttons", List.of(filter, search)), filter)));
        }
        items.addAll(docItems(user, d -> eq(d, "cate", id)));
        json(ex, page(q, items, false));
    }

    private Set<String> subtree(String id) {
        Set<String> ids = new HashSet<>(Set.of(id));
        for (int n = -1; n != ids.size(); ) {
            n = ids.size();
            for (Map<String, Object> c : cats) if (ids.contains(c.get("parent"))) ids.add((String) c.get("id"));
        }
        return ids;
    }

    private List<Map<String, Object>> inScope(String scope) {
        if (scope == null) return List.of();
        Set<String> sub = subtree(scope);
        return docs.stream().filter(d -> eq(d, "list", scope) || eq(d, "module", scope) || sub.contains(d.get("cate"))).toList();
    }

    private void document(HttpExchange ex, String id, String user) throws IOException {
        Map<String, Object> d = docs.stream().filter(x -> eq(x, "id", id)).findFirst().orElse(null);
        if (d == null) { send(ex, 404, "text/plain", "no such document"); return; }
        readBy.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(id);
        Object att = d.get("att");
        html(ex, esc(d.get("subject")), "<h1>" + esc(d.get("subject")) + "</h1><p>" + esc(d.get("summary")) + "</p><div>"
                + esc(d.get("body")) + "</div>" + (att == null ? "" : "<p>附件: <a href=\"/ekp" + P + "att/" + esc(att) + "\">" + esc(att) + "</a></p>"));
    }

    private void attachment(HttpExchange ex, String name) throws IOException {
        byte[] b = attachmentBytes(name);
        if (b == null) { send(ex, 404, "text/plain", "no such attachment"); return; }
        ex.getResponseHeaders().add("Content-Disposition", "attachment;filename=\"" + name + "\"");
        String ext = name.substring(name.lastIndexOf('.') + 1);
        send(ex, 200, switch (ext) {
            case "pdf" -> "application/pdf";
            case "txt" -> "text/plain;charset=UTF-8";
            case "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            default -> "application/octet-stream";
        }, b);
    }

    // search and filters
    private void search(HttpExchange ex, Map<String, List<String>> q, String user) throws IOException {
        String kw = first(q, (String) obj(design.get("search")).get("keywordField"));
        String model = first(q, (String) obj(design.get("search")).get("modelNameField"));
        String k = kw == null ? "" : kw.trim().toLowerCase(), scope = first(q, "scope");
        List<Object> hits = k.isEmpty() ? List.of() : docItems(user, d -> (model == null || model.isEmpty() || eq(d, "module", model))
                && (scope == null || inScope(scope).contains(d))
                && (String.valueOf(d.get("subject")) + "\n" + d.get("body")).toLowerCase().contains(k));
        json(ex, hits.isEmpty() ? map("message", "没有找到相关文档") : page(q, hits, true));
    }

    private void filterResult(HttpExchange ex, Map<String, List<String>> q, String user) throws IOException {
        List<Map<String, Object>> conds = new ArrayList<>();
        for (String f : q.getOrDefault(FILTER_FIELD, List.of())) conds.add(obj(Json.parse(f)));
        List<Map<String, Object>> scope = inScope(first(q, "scope"));
        List<Object> hits = docItems(user, d -> scope.contains(d) && conds.stream().allMatch(c ->
                c.get("selectVal") == null || "".equals(c.get("selectVal")) || eq(d, String.valueOf(c.get("settingId")), String.valueOf(c.get("selectVal")))));
        json(ex, hits.isEmpty() ? map("message", "没有符合条件的文档") : page(q, hits, true));
    }

    // icons, images and the app update
    private Map<String, Object> iconInfo(Map<String, Object> v) {
        List<Object> items = new ArrayList<>();
        for (Object n : (List<?>) icons.get("items")) items.add(map("url", P + "img/" + n));
        return map("iconVersion", v.get("icon"), "logoUrl", P + "img/" + icons.get("logo"), "loadingUrl", P + "img/" + icons.get("loading"),
                "backgroudUrl", P + "img/" + icons.get("background"), "bannerUrl", P + "img/" + icons.get("banner"), "icons", items);
    }

    private void image(HttpExchange ex, String name) throws IOException {
        boolean known = ((List<?>) icons.get("items")).contains(name) || List.of("logo", "loading", "background", "banner")
                .stream().anyMatch(k -> name.equals(icons.get(k)));
        if (!known) { send(ex, 404, "text/plain", "no such image"); return; }
        send(ex, 200, "image/png", images.computeIfAbsent(name, EkpServer::png));
    }

    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
        g.fillRoundRect(0, 0, 48, 48, 12, 12);
        g.setColor(Color.WHITE);
        g.fillOval(14, 14, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    private void updateFiles(HttpExchange ex, String file) throws IOException {
        String app = (String) update.get("appName");
        if (file.equals("emp_ver.xml") || file.equals("emp_ver_current.xml")) {
            String version = (String) update.get(file.equals("emp_ver.xml") ? "version" : "currentVersion");
            send(ex, 200, "text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update><version>" + esc(version)
                    + "</version><appName>" + esc(app) + "</appName><downloadURL>" + esc(hostUrl(ex) + UPDATE_DIR + app)
                    + "</downloadURL><releaseDate>" + esc(update.get("releaseDate")) + "</releaseDate><releaseNotes>"
                    + esc(update.get("releaseNotes")) + "</releaseNotes></update>\n");
        } else if (file.equals(app)) {
            send(ex, 200, "application/vnd.android.package-archive", apk);
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private byte[] makeApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.selnotix.emp.android\" android:versionName=\"" + update.get("version")
                    + "\"/>\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/release-notes.txt"));
            zip.write(String.valueOf(update.get("releaseNotes")).getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    // HTTP and data helpers
    private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
        Map<String, List<String>> m = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private String hostUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
    }

    private static void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", Json.write(body));
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Object withBase(Object o, String base) {
        if (o instanceof String s) return s.replace("{base}", base);
        if (o instanceof List<?> l) return l.stream().map(x -> withBase(x, base)).toList();
        if (o instanceof Map<?, ?> m) {
            Map<String, Object> r = new LinkedHashMap<>();
            m.forEach((k, x) -> r.put((String) k, withBase(x, base)));
            return r;
        }
        return o;
    }

    private static String first(Map<String, List<String>> q, String k) {
        List<String> l = q.get(k);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    private static int num(String s, int dflt) {
        return s != null && s.trim().matches("\\d{1,9}") ? Integer.parseInt(s.trim()) : dflt;
    }

    private static boolean eq(Map<String, Object> m, String k, String v) {
        return v != null && v.equals(m.get(k));
    }

    private static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Collections.emptyMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> objs(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : List.of();
    }
}
