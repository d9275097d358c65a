/*
 * Shows a web page inside a WebView and lets the page and the app talk to each other. The page
 * address comes from the intent's "url" extra. onCreate must bind the views before configuring the
 * WebView, because bindViews is what assigns webView. The toolbar buttons drive back, forward,
 * reload, close and opening the page elsewhere. Page scripts can call back into the app through a
 * bridge object named "mctools". The lifecycle methods pause and resume the WebView, using the
 * webViewPaused flag shared between them.
 */
package com.duowan.groundhog.mctools.activity.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.web.ApkDownloadHelper;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class McWebViewActivity extends BaseActionBarActivity implements View.OnClickListener {

    private String url = "";
    private WebView webView = null;

    private Button closeButton = null;
    private Button moreButton = null;
    private Button refreshButton = null;
    private Button advanceButton = null;
    private Button backButton = null;
    private Button otherWebViewButton = null;

    private boolean webViewPaused = false;

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the storage the page asked for, so a request for 4 MB gets an 8 MB
            // quota and the cache does not hit its limit again at once.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_web_view);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        loadUrlFromIntent();
        bindViews();
        initWebView();
    }

    private void loadUrlFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when the extra is absent; the field's empty-string default only survives
            // when there is no intent at all.
            url = intent.getStringExtra("url");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Only a previous onPause sets the flag, so the WebView's own onResume is invoked once
            // per pause and skipped on the first resume after creation.
            if (webViewPaused) {
                webViewPaused = false;
                // Reflection looks the method up by name at runtime; if it is missing,
                // NoSuchMethodException is caught and only printed.
                Method onResume = webView.getClass().getMethod("onResume");
                onResume.invoke(webView, (Object[]) null);
            }
            // Runs on every resume, calling an onResume function that the loaded page is expected
            // to define.
            webView.loadUrl("javascript:onResume()");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Set before the reflective call, so onResume will attempt the matching resume even if
            // this pause call throws.
            webViewPaused = true;
            Method onPause = webView.getClass().getMethod("onPause");
            onPause.invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    private void initWebView() {
        try {
            // The whole setup runs in one try block, so an exception here stops all later
            // configuration, including the clients and the script bridge.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setJavaScriptEnabled(true);
            // set database
            String dbPath = getApplicationContext().getDir("database",
                    Context.MODE_PRIVATE).getPath();
            webView.getSettings().setDatabasePath(dbPath);
            webView.getSettings().setDomStorageEnabled(true);
            // set cacheable(enlarge cache quota)
            webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
            String appCachePath = getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setAppCachePath(appCachePath);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // On API 19 and above, when no network is available, pages are served from cache first
            // and the network is used only on a cache miss.
            if (Build.VERSION.SDK_INT >= 19 && !NetToolUtil.isNetworkAvailable(this)) {
                webView.getSettings().setCacheMode(
                        WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(false);

            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // 应用自己和起始页站点的http/https地址在WebView中直接显示, 别的站点交给系统浏览器
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        return super
                                .shouldOverrideUrlLoading(view, url);
                    }
                    // McLauncherUtil.openOutsidePage decides from the starting URL and the target
                    // URL whether to hand the link to another app. When it returns false, the link
                    // loads here. Returning true means the WebView never loads the link on its
                    // own.
                    if (!McLauncherUtil.openOutsidePage(McWebViewActivity.this, McWebViewActivity.this.url, url)) {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });

            webView.setWebChromeClient(chromeClient);

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimeType, long contentLength) {
                    // The download is handed to whatever app handles ACTION_VIEW for that URL
                    // rather than fetched here.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                        // Logged only after startActivity succeeds, since a thrown
                        // ActivityNotFoundException skips this check. The starting URL must
                        // contain the given path and the file name must end with the given suffix.
                        if (McWebViewActivity.this.url != null && McWebViewActivity.this.url.contains("mc.163.com/m") && url.endsWith("_netease.apk")) {
                            StatisticsUtil.onEvent((Context) McWebViewActivity.this, "mc_netease_download", (String) null);
                        }

                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Page scripts reach JsToJava's annotated methods through a global object with this
            // name.
            webView.addJavascriptInterface(new JsToJava(), "mctools");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.web_view);
        closeButton = (Button) findViewById(R.id.close_btn);
        moreButton = (Button) findViewById(R.id.more_btn);
        refreshButton = (Button) findViewById(R.id.wrefresh_btn);
        advanceButton = (Button) findViewById(R.id.wadvance_btn);
        backButton = (Button) findViewById(R.id.wback_btn);

        otherWebViewButton = (Button) findViewById(R.id.other_webview_btn);

        closeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        advanceButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        otherWebViewButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.more_btn:
                // The more button toggles the external-open button between GONE and VISIBLE; any
                // state other than GONE counts as shown.
                if (otherWebViewButton.getVisibility() == View.GONE) {
                    otherWebViewButton.setVisibility(View.VISIBLE);
                } else {
                    otherWebViewButton.setVisibility(View.GONE);
                }
                break;
            case R.id.wback_btn:
                webView.goBack();
                break;
            case R.id.wadvance_btn:
                webView.goForward();
                break;
            case R.id.wrefresh_btn:
                webView.reload();
                break;
            case R.id.other_webview_btn:
                //点击显示按钮
                if (!TextUtils.isEmpty(webView.getUrl())) {
                    // Hidden before launching, so the button is collapsed again when the user
                    // returns.
                    otherWebViewButton.setVisibility(View.GONE);
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(webView.getUrl()));
                    try {
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }

    }

    private class JsToJava {

        //用户点下载时 触发的js 方法
        @JavascriptInterface
        public void clickDownload(String apkUrl) {
            // A new ApkDownloadHelper is created on each call, and the URL is passed through
            // exactly as the page supplied it.
            ApkDownloadHelper apkDownloadHelper = new ApkDownloadHelper(McWebViewActivity.this);
            apkDownloadHelper.downloadApk(apkUrl);
        }

        //跳转到登录
        @JavascriptInterface
        public void login(){
            McLauncherUtil.gotoLogin(McWebViewActivity.this,"","H5");
        }

        //获取用户登录信息
        @JavascriptInterface
        public String getUserInfo(){
            // Returns null when no user is logged in, and also when URL encoding fails.
            String resp = null;
            if(MyApplication.getInstance().isLoggedIn()){
                try{
                    // The SSO user id is turned into a string and encrypted with XorCipher, using
                    // the key returned by XorTextUtil.getDecodedText().
                    String temp = XorCipher.encrypt(String.valueOf(MyApplication.getInstance().getSsoUserId()), XorTextUtil.getDecodedText());
                    // URL encoding in UTF-8 keeps the cipher output safe to pass as a string and
                    // to embed in a query parameter.
                    resp = URLEncoder.encode(temp, "UTF-8");
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }
            return resp;
        }

        //跳转到开通特权界面
        @JavascriptInterface
        public void gotoProp(){
            McLauncherUtil.openVipCenterScroll(McWebViewActivity.this,9,true);
        }
    }

}
