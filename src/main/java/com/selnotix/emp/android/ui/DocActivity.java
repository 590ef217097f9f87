/*
 * Shows one document page in a WebView, or a blocking message if the API turns the page away.
 * onCreate first passes the URL to geturlresult: a null result builds the layout, copies the HTTP
 * client's session cookies into the WebView and loads the page, while any other text is shown in a
 * dialog whose only button calls _logout. Link clicks are routed through shouldOverrideUrlLoading,
 * so tel and mailto links open other apps and every other link loads in the same view. Downloads
 * run on a DownloaderTask that saves the file through the API and then opens it with a VIEW intent
 * typed by the server's MIME type.
 */
package com.selnotix.emp.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.emp.android.api.http.HttpClient;
import com.selnotix.emp.android.api.http.HttpException;
import com.selnotix.emp.android.logic.MainService;
import com.selnotix.emp.android.model.DocItem;
import com.selnotix.emp.android.ui.base.BaseActivity;
import com.selnotix.emp.android.util.NetUtil;
import com.selnotix.emp.android.util.TextHelper;

import java.io.File;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;

public class DocActivity extends BaseActivity {

    private LinearLayout mDocLayout;
    private WebView mWebViewDoc;
    private Button mBtnBack;
    private Button btnnew;
    private TextView mTxtView;
    private String url;
    private String mTag = "DocActivity";
    private ProgressDialog mDialog;
    private ProgressDialog mPd;
    private Handler mHandler;
    private Context mContext;
    String mimeType;
    /**
     * agency comes from the "agency" extra and picks which container the back button returns
     * through; createIntent never sets it.
     */
    String agency, agency2;
    /**
     * Intent action used by createIntent; the activity is reached through whatever component
     * handles this action.
     */
    private static final String LAUNCH_ACTION = "com.selnotix.ekp.android.DOCITEMS";
    /**
     * Each known agency value hands back navigation to that container's static group, "nomal" just
     * finishes this activity, and any other value does nothing.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (agency.equals("AgencyGoTo")) {
                AgencyGoTo.group.back();
            } else if (agency.equals("AgencySort")) {
                AgencySort.group.back();
            } else if (agency.equals("AgencySearch")) {
                AgencySearch.group.back();
            } else if (agency.equals("AgencyDoc")) {
                AgencyDoc.group.back();
            } else if (agency.equals("nomal")) {
                finish();
            }
        }
    };

    /**
     * docUrl is the item's URL resolved by NetUtil.getEkpUrl, and the title is the subject
     * shortened by TextHelper.omitString with a limit of 44.
     */
    public static Intent createIntent(final DocItem doc) {
        final Intent intent = new Intent(LAUNCH_ACTION);
        String docUrl = NetUtil.getEkpUrl(doc.getUrl());
        intent.putExtra("docUrl", docUrl);
        intent.putExtra("btnBackText", "返回");
        intent.putExtra("title", TextHelper.omitString(doc.getSubject(), 44));
        return intent;
    }

    @Override
    public void init() throws HttpException {
    }

    public void refresh(final Object... param) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // When this activity is embedded in a parent activity, the parent is used as the context;
        // layouts and dialogs below follow the same rule.
        mWebViewDoc = new WebView((this.getParent() == null) ? this : this.getParent());
        String html = null;
        Intent mIntent = this.getIntent();
        String btnBackText = mIntent.getStringExtra("btnBackText");
        String title = mIntent.getStringExtra("title");
        url = mIntent.getStringExtra("docUrl");
        try {
            agency = mIntent.getStringExtra("agency");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The API check runs on the UI thread before anything is shown; if it throws, html stays
        // null and the page is loaded as normal.
        try {
            html = geturlresult(url);
            Log.v("TAG", "html:" + html);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (html == null) {
            // init must run first because it inflates the header and assigns mTxtView and
            // mBtnBack.
            init(url);
            mTxtView.setText(title);
            mBtnBack.setText(btnBackText);
            mBtnBack.setTextSize(12);
            // The handler must exist before loadurl, because the chrome client posts to it when
            // progress reaches 100. Message 0 shows mPd and 1 hides it; this class only sends 1.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (!Thread.currentThread().isInterrupted()) {
                        switch (msg.what) {
                            case 0:
                                mPd.show();
                                break;
                            case 1:
                                mPd.hide();
                        }
                    }
                    super.handleMessage(msg);
                }
            };
            loadurl(mWebViewDoc, url);
            setContentView(mDocLayout);
        } else {
            // On this path no content view is set, so only the dialog is visible.
            showMessageDialog(html);
        }
    }

    public void init(String strUrl) {
        // Cookies are copied before the WebView makes its first request, so that request carries
        // the client's session.
        initCookies();
        getParent();
        System.out.println(getParent() + "\tthis.getParent()\tthis.getParent()>>" + this);

        // The inflated header sits above a white RelativeLayout that holds the WebView, and both
        // are stacked in a vertical LinearLayout.
        View view = LayoutInflater.from(this).inflate(R.layout.doc, null);
        mBtnBack = (Button) view.findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(backListener);
        mTxtView = (TextView) view.findViewById(R.id.textView);
        RelativeLayout frameContainer = new RelativeLayout((this.getParent() == null) ? this : this.getParent());
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        webViewLayoutParams.setMargins(0, 0, 0, 0);
        mWebViewDoc.setLayoutParams(webViewLayoutParams);
        frameContainer.setBackgroundColor(Color.WHITE);
        frameContainer.addView(mWebViewDoc);
        mDocLayout = new LinearLayout((this.getParent() == null) ? this : this.getParent());
        mDocLayout.setOrientation(LinearLayout.VERTICAL);
        mDocLayout.setBackgroundColor(Color.WHITE);
        mDocLayout.addView(view);
        mDocLayout.addView(frameContainer);

        WebSettings webSettings = mWebViewDoc.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebViewDoc.requestFocus();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);

        // Every load goes to the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Replaces the default user agent with a fixed string on every request.
        webSettings.setUserAgentString("ekp-i-android");
        webSettings.setJavaScriptEnabled(true);
        mWebViewDoc.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebViewDoc.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load with no prompt, so the page stays empty.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent itTel = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    startActivity(itTel);
                } else if (url.startsWith("mailto:")) {
                    url = url.replace("mailto:", "");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction("android.intent.action.SEND");
                    sendIntent.putExtra("android.intent.extra.EMAIL", new String[] { url });
                    sendIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(sendIntent, "正在发送邮件，请稍等..."));
                } else if (!url.equals("about:blank")) {
                    loadurl(view, url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start triggers the API check again, but its result is not used here
                // and exceptions are only printed.
                super.onPageStarted(view, url, favicon);
                try {
                    geturlresult(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mWebViewDoc.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    mHandler.sendEmptyMessage(1);
                }
                super.onProgressChanged(view, progress);
            }
        });
        mWebViewDoc.setDownloadListener(new MyWebViewDownLoadListener());
        // mPd is only built here; it is shown or hidden through mHandler messages.
        mPd = new ProgressDialog(this);
        mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPd.setMessage(getString(R.string.doc_loding_data));
    }

    /**
     * Delegates to MainService.sApi. In onCreate, null means the page may be shown and any other
     * value is text for the message dialog.
     */
    public String geturlresult(String strurl) throws JSONException {
        return MainService.sApi.getDocDetailUrl(strurl);
    }

    /**
     * Non-null text clears url and raises the logout dialog; null does nothing.
     */
    public void checkweb(String html) {
        if (html != null) {
            System.out.println(html + "-----------------------" + html.length());
            url = null;
            showMessageDialog(html);
        }
    }

    /**
     * Stops MainService and then closes every activity it tracks.
     */
    public void killActivity() {
        Intent it = new Intent(this, MainService.class);
        this.stopService(it);
        MainService.killallActivity();
    }

    public void loadurl(WebView view, String url) {
        view.loadUrl(url);
    }

    public String GetVersionOS() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A dialog is only created when none exists. The dismiss listener clears the field so the next
     * call builds a fresh one. Back can cancel it but a touch outside cannot.
     */
    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog((getParent() == null) ? this : getParent());
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    private void closeProgressDialog() {
        // With no dialog open this does nothing, so extra calls are harmless.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * A download only starts when external storage is mounted; otherwise a centred toast is shown
     * and nothing is fetched.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // 如果存在SD卡则将下载的文件保存到SD卡，否则提示没 SD卡
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.v("TAG", "url:" + url + "   contentDisposition:" + contentDisposition);
                new DownloaderTask().execute(url, contentDisposition, mimetype);
                System.out.println("///////////url=" + url + "///////////userAgent=" + userAgent + "/////////////contentDisposition=" + contentDisposition + "///////////mimetype=" + mimetype + "///////////////contentLength=" + contentLength);
            } else {
                Toast t = Toast.makeText(mContext, "需要SD卡。", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
        }
    }

    /**
     * Takes params in the order url, contentDisposition, mimetype, and returns the saved file's
     * path or null.
     */
    private class DownloaderTask extends AsyncTask<String, Void, String> {
        /**
         * Set in the background and copied to the activity's field in onPostExecute, because
         * getFileIntent reads that field.
         */
        private String mimeType;

        public DownloaderTask() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            String fileName = null;
            String url = params[0];
            String urlFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            String disposition = params[1];

            mimeType = params[2];
            System.out.println(disposition + "1s///////////////////////////////////////" + url + "////////////" + mimeType);
            if (disposition == null) {
                fileName = urlFileName;
            } else if (disposition.contains("filename=\"")) {
                // Starts 10 characters past the match, the length of filename=", and drops the
                // final character. For example, attachment; filename="report.pdf" gives
                // report.pdf. This expects the closing quote to be the last character.
                fileName = disposition.substring(disposition.indexOf("filename=\"") + 10, disposition.length() - 1);
            } else {
                fileName = urlFileName;
            }

            String res = null;
            // The download itself runs off the UI thread; a null file becomes a null result and an
            // error toast.
            File file = MainService.sApi.downloadAttachment(mContext, url, fileName);
            if (file == null) {
                res = null;
            } else {
                res = file.getPath();
            }
            return res;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // Closes the dialog opened in onPreExecute, whether or not the download succeeded.
            closeProgressDialog();
            if (result == null) {
                Toast t = Toast.makeText(mContext, "连接错误！请稍后再试！", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            } else {
                Toast t = Toast.makeText(mContext, "文件成功下载。路径 : " + result, Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                File file = new File(result);
                // Must happen before getFileIntent, which takes the type from the activity's field
                // and not from this task.
                DocActivity.this.mimeType = mimeType;
                Intent intent = getFileIntent(file);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
    }

    /**
     * Builds a VIEW intent for the file's Uri with the stored MIME type, in a new task. It always
     * returns a non-null intent.
     */
    public Intent getFileIntent(File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        if (end.equals("pdf")) {
            type = "application/pdf";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (end.equals("pptx") || end.equals("ppt")) {
            type = "application/vnd.ms-powerpoint";
        } else if (end.equals("docx") || end.equals("doc")) {
            type = "application/vnd.ms-word";
        } else if (end.equals("xlsx") || end.equals("xls")) {
            type = "application/vnd.ms-excel";
        } else {
            type = "*/*";
        }
        return type;
    }

    /**
     * Each non-null cookie in the HTTP client's store is written as "name=value; domain=..." under
     * the domain of the current url field, then synced. An empty store leaves the WebView cookies
     * untouched. url must already be set, which onCreate does before calling init.
     */
    private void initCookies() {
        List<Cookie> cookie = HttpClient.getCookieStore().getCookies();
        if (!cookie.isEmpty()) {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();

            for (Cookie sessionCookie : cookie) {
                if (sessionCookie != null) {
                    String cookieString = sessionCookie.getName() + "=" + sessionCookie.getValue() + "; domain=" + sessionCookie.getDomain();
                    cookieManager.setCookie(HttpClient.getDomainByUrl(url), cookieString);
                    CookieManager.getInstance().setAcceptCookie(true);
                    CookieSyncManager.getInstance().sync();
                }
            }
        }
    }

    protected void onStart() {
        // Copies the cookies again each time the activity starts, so cookies gained by other
        // requests since then reach the WebView.
        initCookies();
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebViewDoc.canGoBack()) {
            mWebViewDoc.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        System.out.println("onDestroyonDestroyonDestroyonDestroyonDestroyonDestroyonDestroyonDestroy");
        // The WebView is hidden and destroyed before super.onDestroy; onCreate always creates it,
        // so it is never null here.
        mWebViewDoc.getSettings().setBuiltInZoomControls(true);
        mWebViewDoc.setVisibility(View.GONE);
        mWebViewDoc.destroy();
        super.onDestroy();
    }

    /**
     * The dialog can't be cancelled, and its only button calls _logout, so the user can only leave
     * it by logging out.
     */
    public void showMessageDialog(String meg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder((getParent() == null) ? this : getParent());
        dialog.setTitle("提示");
        dialog.setMessage(meg);
        Log.v("TAG", "消息提示：" + meg);
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                _logout();
            }
        });
        dialog.create().show();
    }
}
