/*
 * Robolectric tests for the document screen. It opens a document URL in a WebView carrying the
 * sign-in session's cookie, saves attachments under SelnotixEMP on external storage and hands them
 * to a viewer, sends mailto links to a mail app, and on an expired session shows the server's
 * message and signs out. Downloads are driven by fetching the attachment's headers from the host's
 * server and passing them to the WebView's DownloadListener. Intents leaving the app are read from
 * Host.outside.
 */
package com.selnotix.emp.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selnotix.emp.android.api.http.HttpClient;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.model.MenuItem;

import emphost.Host;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocTest {

	@Before
	public void boot() {
		Host.boot();
		// Storage is mounted for each test, and the storage test unmounts it itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static String docUrl(String id) {
		// Uses the application's base URL, so the address matches what the document screen loads.
		return EmpApplication.sBaseURL + "/third/pda/doc.jsp?id=" + id;
	}

	/** Opens a document as a list row does. */
	private static DocActivity openDoc(String id, String title) {
		// The same extras a list row passes: document URL, title, back-button label and agency.
		Intent intent = new Intent().putExtra("docUrl", docUrl(id)).putExtra("title", title)
				.putExtra("btnBackText", "返回").putExtra("agency", "nomal");
		return Host.launch(DocActivity.class, intent);
	}

	private static WebView webView(View view) {
		// Searches the view tree depth first and returns the first WebView, or null when there is
		// none.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a link as the WebView does: the download starts with the headers the server sends for that url. */
	private static void tapDownloadLink(WebView web, String url, String contentDisposition) throws Exception {
		// A real request to the test server, sending the WebView's cookie for the URL so the
		// server sees the signed-in session.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		// A given disposition replaces the server's header, so tests can use names the server
		// would not send.
		String disposition = contentDisposition != null ? contentDisposition : conn.getHeaderField("Content-Disposition");
		String type = conn.getContentType();
		// -1 when the server sends no length.
		long length = conn.getContentLengthLong();
		conn.disconnect();
		// Calls the DownloadListener the screen registered, where the WebView would on a download
		// link.
		shadowOf(web).getDownloadListener().onDownloadStart(url, "ekp-i-android", disposition, type, length);
	}

	@Test
	public void workspaceDocumentOpensInTheWebViewWithTheSessionCookie() {
		Host.signIn("alice", "alice123");
		MainActivity main = Host.find(MainActivity.class);
		AdapterView<?> grid = main.findViewById(R.id.gridview);
		// Clicks the workspace item named 公司简介, wherever it sits in the grid.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("公司简介".equals(((MenuItem) grid.getAdapter().getItem(i)).getName())) {
				grid.performItemClick(null, i, i);
			}
		}
		DocActivity doc = Host.runUntilTop(DocActivity.class, 10000);

		WebView web = webView(doc.getWindow().getDecorView());
		assertEquals(docUrl("about"), shadowOf(web).getLastLoadedUrl());
		assertEquals("公司简介", text(doc, R.id.textView));
		assertEquals(main.getString(R.string.workspace), text(doc, R.id.btnBack));
		Cookie session = HttpClient.getCookieStore().getCookies().get(0);
		// The first cookie of the HTTP client's store must have been copied into the WebView's
		// CookieManager as name=value.
		assertTrue(String.valueOf(CookieManager.getInstance().getCookie(docUrl("about"))).contains(session.getName() + "=" + session.getValue()));
		assertTrue(Host.server.docsReadBy("alice").contains("about"));
	}

	@Test
	public void attachmentIsSavedUnderSelnotixEmpAndOfferedToOpen() throws Exception {
		// A PDF viewer is installed so the open intent has a target.
		Host.installViewer("com.example.viewer", "application/pdf");
		Host.signIn("alice", "alice123");
		DocActivity doc = openDoc("t01", "请假申请-张三");
		String url = EmpApplication.sBaseURL + "/third/pda/att/leave-form.pdf";

		tapDownloadLink(webView(doc.getWindow().getDecorView()), url, null);
		// The open intent arriving outside marks the end of the download.
		Host.runUntil(() -> !Host.outside.isEmpty(), 10000);

		File saved = new File(Environment.getExternalStorageDirectory(), "SelnotixEMP/leave-form.pdf");
		// The saved bytes match the server's, the toast names the saved path, and the view intent
		// carries the file URI and PDF type.
		assertArrayEquals(Host.server.attachmentBytes("leave-form.pdf"), Files.readAllBytes(saved.toPath()));
		assertEquals("文件成功下载。路径 : " + saved.getPath(), ShadowToast.getTextOfLatestToast());
		Intent open = Host.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(saved), open.getData());
		assertEquals("application/pdf", open.getType());
	}

	@Test
	public void twoAttachmentsTappedTogetherOpenEachWithItsOwnType() throws Exception {
		Host.installViewer("com.example.viewer", "*/*");
		Host.signIn("alice", "alice123");
		WebView web = webView(openDoc("t01", "请假申请-张三").getWindow().getDecorView());
		File pdf = new File(Environment.getExternalStorageDirectory(), "SelnotixEMP/leave-form.pdf");
		File txt = new File(Environment.getExternalStorageDirectory(), "SelnotixEMP/attendance-rules.txt");
		// Deleting first lets the wait below end only on files from this run.
		pdf.delete();
		txt.delete();
		tapDownloadLink(web, EmpApplication.sBaseURL + "/third/pda/att/leave-form.pdf", null);
		tapDownloadLink(web, EmpApplication.sBaseURL + "/third/pda/att/attendance-rules.txt", null);
		// Waits in 20 ms steps for up to 10 seconds until both files exist, so both downloads
		// finish before either is opened.
		for (long deadline = System.currentTimeMillis() + 10000; !(pdf.exists() && txt.exists()) && System.currentTimeMillis() < deadline;) {
			Thread.sleep(20); // both downloads have run before either opens
		}
		Host.runUntil(() -> Host.outside.size() == 2, 10000);
		for (Intent open : Host.outside) {
			// Each opened file keeps its own content type rather than the other download's.
			assertEquals(open.getData().getPath().endsWith(".pdf") ? "application/pdf" : "text/plain;charset=UTF-8", open.getType());
		}
	}

	@Test
	public void attachmentWithoutAFileNameIsSavedUnderItsLinksName() throws Exception {
		Host.installViewer("com.example.viewer", "application/pdf");
		Host.signIn("alice", "alice123");
		DocActivity doc = openDoc("t01", "请假申请-张三");

		// A bare attachment disposition has no file name, so the name comes from the last segment
		// of the URL.
		tapDownloadLink(webView(doc.getWindow().getDecorView()), EmpApplication.sBaseURL + "/third/pda/att/leave-form.pdf", "attachment");
		Host.runUntil(() -> !Host.outside.isEmpty(), 10000);

		assertTrue(new File(Environment.getExternalStorageDirectory(), "SelnotixEMP/leave-form.pdf").exists());
	}

	@Test
	public void mailtoLinkOpensAMailAppForThatAddress() {
		Host.signIn("alice", "alice123");
		WebView web = webView(openDoc("t01", "请假申请-张三").getWindow().getDecorView());
		ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity"); // the device's own
		IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
		choose.addCategory(Intent.CATEGORY_DEFAULT);
		// Registers a chooser activity so the chooser intent the screen starts can resolve.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooser);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chooser, choose);

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:hr@example.com");
		Host.step();

		// The chooser intent wraps the mail intent in EXTRA_INTENT, with the address and the
		// message/rfc822 type.
		Intent send = Host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"hr@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("message/rfc822", send.getType());
	}

	@Test
	public void attachmentNamedOutsideTheFolderIsNotWritten() throws Exception {
		Host.signIn("alice", "alice123");
		DocActivity doc = openDoc("t01", "请假申请-张三");
		String url = EmpApplication.sBaseURL + "/third/pda/att/leave-form.pdf";

		// A name climbing out of the folder ends with the connection-error toast: nothing lands
		// one level up and no viewer is launched.
		tapDownloadLink(webView(doc.getWindow().getDecorView()), url, "attachment;filename=\"../evil.pdf\"");
		Host.runUntil(() -> "连接错误！请稍后再试！".equals(ShadowToast.getTextOfLatestToast()), 10000);

		assertFalse(new File(Environment.getExternalStorageDirectory(), "evil.pdf").exists());
		assertTrue(Host.outside.isEmpty());
	}

	@Test
	public void withoutExternalStorageNothingIsDownloaded() throws Exception {
		Host.signIn("alice", "alice123");
		DocActivity doc = openDoc("t01", "请假申请-张三");
		// Storage is removed after the document opens, so the download meets the missing card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		tapDownloadLink(webView(doc.getWindow().getDecorView()), EmpApplication.sBaseURL + "/third/pda/att/leave-form.pdf", null);
		Host.step();

		assertEquals("需要SD卡。", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "SelnotixEMP/leave-form.pdf").exists());
	}

	@Test
	public void errorPageShowsTheServersMessageAndSignsOut() {
		LoginActivity first = Host.signIn("alice", "alice123");
		EmpApplication.sApi.getLogout(EmpApplication.sBaseURL + "/logout.jsp"); // the server ends the session, the app keeps its cookie
		int logouts = Host.server.logoutCount();
		// Opening a document now yields the server's timeout message, and the document is not
		// recorded as read.
		openDoc("t04", "合同审批-供应商A");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已超时请重新登录", shadowOf(dialog).getMessage().toString());
		assertFalse(Host.server.docsReadBy("alice").contains("t04"));
		// Confirming signs out on the server and starts a new LoginActivity with reload set to
		// yes.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.step();

		assertTrue(Host.server.logoutCount() > logouts);
		LoginActivity login = Host.find(LoginActivity.class);
		assertNotSame(first, login);
		assertNotNull(login);
		assertEquals("yes", login.getIntent().getStringExtra("reload"));
	}
}
