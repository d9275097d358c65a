/*
 * Hosts a full-screen WebView that loads a timestamped URL from the launching intent, shows a
 * loading dialog while pages load, and shows an offline view when there is no network. Each
 * clicked link first goes to McLauncherUtil.openOutsidePage; other links get a cache-busting t
 * parameter and load in place, and pop-up windows are sent back into the main view. Page scripts
 * call Java through the "mctools" object, and its clickContent dispatches on a type field to
 * image, video, download, comment, link and share actions on the UI thread. FullScreenChromeClient
 * swaps the WebView out of frameLayout for full-screen HTML video, and the back key, finish and
 * that client share the inCustomView flag to choose between leaving full screen, going back in
 * history and closing.
 */
package com.duowan.groundhog.mctools.activity.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoPlayingActivity;
import com.duowan.groundhog.mctools.activity.comment.CommentActivity;
import com.duowan.groundhog.mctools.activity.web.service.VideoDownloadService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.core.log.LogBuffer;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.model.entity.WebEntity;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.Logger2;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

public class WebFullScreenActivity extends Activity {
    private WebView webView;
    private TextLoadingDialog loadingDialog;
    private String url;
    private boolean supportZoom;
    private final String tag = "WebNormalActivity";
    /**
     * Full-screen state shared by FullScreenChromeClient and the back-key handlers: customView and
     * customViewCallback are set while a video view replaces the WebView, and inCustomView is set
     * and cleared together with them.
     */
    private View customView=null;
    private FrameLayout frameLayout=null;
    private WebChromeClient chromeClient=null;
    private WebChromeClient.CustomViewCallback customViewCallback=null;
    private boolean inCustomView=false;
    /**
     * Set back to null whenever finish steps back in history instead of closing.
     */
    WebEntity entity=null;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_nomarl);

        String url=getIntent().getStringExtra("url");
        // Appends the millisecond clock as a t parameter, using '&' when the URL already has a
        // query and '?' otherwise; for example "p?a=1" becomes "p?a=1&t=" plus the clock.
        this.url=url+(url!=null&&url.indexOf("?")!=-1?"&t=":"?t=")+System.currentTimeMillis();
        // The check uses the local extra, not the field, so a missing or empty "url" extra falls
        // back to the "contribute_url" extra, which is used as is with no timestamp.
        if (url==null||url.equals(""))
            this.url=getIntent().getStringExtra("contribute_url");

        supportZoom=getIntent().getBooleanExtra("isSupportZoom",false);
        webView = (WebView) findViewById(R.id.web);
        frameLayout = (FrameLayout)findViewById(R.id.framelayout);
        webView.getSettings().setJavaScriptEnabled(true);
        chromeClient=new FullScreenChromeClient();
        webView.setWebChromeClient(chromeClient);
        WebSettings webSetting = webView.getSettings();
        // With multiple windows enabled, target=_blank links and window.open reach onCreateWindow
        // in FullScreenChromeClient rather than replacing the page.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport plus overview mode lays the page out at its declared width and then zooms
        // out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);

        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Compares the link with the page now shown; when the helper returns true, the
                // link is handled elsewhere and the WebView does not navigate.
                if (McLauncherUtil.openOutsidePage(WebFullScreenActivity.this, WebFullScreenActivity.this.url, url)) {
                    return true;
                }
                showLoading("正在加载中，请稍等。。。");
                // A stamp is added only when none is present, so a URL that already has one is not
                // stamped twice; "p" becomes "p?t=" plus the clock.
                if (url.indexOf("?t=")==-1 && url.indexOf("&t=")==-1) {
                    url = url + (url.indexOf("?")==-1 ? "?t=" : "&t=") + System.currentTimeMillis();
                }
                // Keeps the field on the page now shown, so later openOutsidePage checks and
                // pop-up redirects compare against it.
                WebFullScreenActivity.this.url = url;
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The dialog is dismissed on errors as well as on page finish, so a failed load
                // does not leave it on screen.
                hideLoading();
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only back key-downs with history are acted on; in full screen the video is
                // closed but false is returned, so the event is not consumed, while a history step
                // returns true.
                if(event.getAction()==KeyEvent.ACTION_DOWN){
                    if (keyCode==KeyEvent.KEYCODE_BACK && webView.canGoBack()){
                        if (inCustomView){
                            chromeClient.onHideCustomView();
                        }else{
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        loadPage();

        // Exposes a JsToJava instance to page scripts as the global object mctools.
        webView.addJavascriptInterface(new JsToJava(), "mctools");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.log(tag, "come into onPause");
        // WebView.onPause and onResume exist from API level 11, so older devices skip pausing and
        // resuming the page's processing.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the WebView from its parent before destroying it so the layout no longer holds
        // a destroyed view.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        Logger2.log(tag, "come into onDestroy");
        super.onDestroy();
    }

    public void showLoading(String msg) {
        try {
            // The dialog is created once and reused; any exception while showing it is printed and
            // swallowed so a load is never blocked by it.
            if (loadingDialog == null) {
                loadingDialog = new TextLoadingDialog(this);
            }
            loadingDialog.show(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadPage() {

        // Without a network nothing is loaded and the no_wifi view is shown; this method itself
        // does not retry.
        if (NetToolUtil.isNetworkAvailable(this)) {
            webView.loadUrl(url);
            findViewById(R.id.no_wifi).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_wifi).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // Closing steps back through page history first, so the activity only finishes once the
        // WebView has nowhere to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
            entity=null;
        } else {
            super.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves full-screen video if shown and otherwise goes through finish; every key
        // returns false and the superclass handler is not called.
        if (keyCode== KeyEvent.KEYCODE_BACK){
            if (inCustomView){
                chromeClient.onHideCustomView();
            }else{
                this.finish();
            }
        }
        return false;
    }

    private class JsToJava {

        @JavascriptInterface
        public void showSource(String html) {

        }

        /**
         * 网页点击内容后回调，按type分发处理
         */
        @JavascriptInterface
        public void clickContent(String jsonResonse) {
            // Called from page scripts off the UI thread, so the JSON is parsed here and the
            // actions are posted with runOnUiThread; malformed JSON throws, is printed, and the
            // page gets nothing back.
            try {
                Gson gson = new Gson();
                Type responseType = new TypeToken<JsToJavaResponse>() {
                }.getType();
                final JsToJavaResponse response = gson.fromJson(jsonResonse, responseType);
                final String objectId = response.getObjectId();
                final String type = response.getType();
                final String src = response.getSrc();
                final String text = response.getText();
                final String image = response.getImage();
                final long fileSize = response.getFileSize();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For images, the position, the count and the images list (as a
                        // Serializable in a Bundle) go to WebBigImageActivity.
                        if ("image".equals(type)) {
                            Intent intent = new Intent(WebFullScreenActivity.this,
                                    WebBigImageActivity.class);
                            intent.putExtra("position", response.getPosition());
                            intent.putExtra("count", response.getCount());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("images", (Serializable) response.getImages());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if ("video".equals(type)) {
                            // The video id falls back to an empty string when the response has no
                            // vars.
                            String vid = response.getVars() != null ? response.getVars().getVid() : "";

                            VideoPlayingActivity.start(WebFullScreenActivity.this,vid,
                                    src,text,0,response.getItems());
                        } else if ("download".equals(type)) {
                            Intent intent = new Intent(WebFullScreenActivity.this,
                                    VideoDownloadService.class);
                            intent.putExtra("uri", src);
                            intent.putExtra("title", text);
                            // The image field is a path appended to a fixed image host; the size
                            // is passed as a long.
                            intent.putExtra("image", "http://img.gamesite.example" + image);
                            intent.putExtra("size", fileSize);
                            // The vid extra is only added when vars is present, so otherwise the
                            // service sees no such extra.
                            if (response.getVars() != null)
                                intent.putExtra("vid", response.getVars().getVid());
                            startService(intent);

                        } else if ("comment".equals(type)) {
                            openComment(false, objectId);
                        } else if ("outerLink".equals(type) || "innerLink".equals(type)) {
                            //打开链接
                            McLauncherUtil.handleUrlScheme((Context) WebFullScreenActivity.this, src);
                        } else if ("qq2pc".equals(type)) {
                            // Sharing requires that package to be installed; otherwise a toast is
                            // shown and run returns early.
                            if (!McInstallInfoUtil.isAppInstalled(WebFullScreenActivity.this, "com.tencent.mobileqq")) {
                                ToastUtil.showToast(WebFullScreenActivity.this, getResources().getString(R.string.uninstall_qq));
                                return;
                            }
                            // Shares with empty title and summary and a body of src, a newline, a
                            // tab and text.
                            GameUtils.shareToQq(WebFullScreenActivity.this, "", "", src + "\n\t" + text,null);
                        } else {
                            // Any other type, including null, is reported as an invalid link.
                            ToastUtil.showToast(WebFullScreenActivity.this,
                                    getResources().getString(R.string.invalid_link));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public String getAppVersionInfo() {
            // Builds a JSON string by hand; for headers {a=b} and version 1.0, code 5, the result
            // is {"versionName":"1.0","versionCode":"5","appCookies":{"a":"b"}}, with the version
            // code quoted as a string.
            try {
                PackageInfo pckInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String versionName = pckInfo.versionName;
                int versionCode = pckInfo.versionCode;

                final StringBuffer mcboxcookies = new StringBuffer();
                Map<String, String> cookies = ((MyApplication) getApplicationContext()).getRequestHeaders();
                if (cookies != null && cookies.size() > 0) {
                    mcboxcookies.append("{");
                    for (Map.Entry<String, String> entry : cookies.entrySet()) {
                        mcboxcookies.append("\"" + entry.getKey() + "\":\"" + entry.getValue() + "\",");
                    }
                    // Removes the trailing comma left by the loop before closing the object.
                    mcboxcookies.deleteCharAt(mcboxcookies.length() - 1);
                    mcboxcookies.append("}");
                }else{
                    // With no headers, appCookies becomes an empty JSON string rather than an
                    // object.
                    mcboxcookies.append("\"\"");
                }
                LogBuffer.getInstance().append("web view", " getAppVersionInfo versionName = " + versionName);
                LogBuffer.getInstance().flush();
                return "{\"versionName\":\"" + versionName + "\",\"versionCode\":\"" + versionCode + "\",\"appCookies\":" + mcboxcookies.toString() + "}";
            } catch (Exception e) {
                LogBuffer.getInstance().append("web view", "exception = " + e.getMessage());
                LogBuffer.getInstance().flush();
                e.printStackTrace();
            }
            // Reached only after an exception, which is logged to LogBuffer, so the script
            // receives null.
            return null;
        }

    }

    /**
     * The resource type is fixed at 1; clickContent always passes false, so focus is false there.
     */
    private void openComment(boolean hasHot, String objectId) {
        Intent commentIntent = new Intent(this, CommentActivity.class);
        commentIntent.putExtra("resourceType", 1);
        commentIntent.putExtra("objectId", objectId);
        commentIntent.putExtra("focus", hasHot);
        startActivity(commentIntent);
    }

    public class FullScreenChromeClient extends WebChromeClient implements
            MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
            /*
             * 由websettings.setSupportMutipleWindows调起
             */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            // The new WebView is handed back through the transport message and is never added to
            // the layout; it only exists to catch the pop-up's first navigation.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            WebView newWebView = new WebView(WebFullScreenActivity.this);
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView popupView, String popupUrl) {
                    // Loads the pop-up's URL in the main WebView unless the helper handles it,
                    // then destroys the pop-up view in either case.
                    if (!McLauncherUtil.openOutsidePage(WebFullScreenActivity.this, url, popupUrl)) {
                        webView.loadUrl(popupUrl);
                    }
                    popupView.destroy();
                    return true;
                }
            });
            // Shares this client so nested pop-ups are handled the same way.
            newWebView.setWebChromeClient(this);
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            try {
                // A second full-screen request while one is shown is refused at once through its
                // callback.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                inCustomView=true;
                // The video view takes the WebView's place in frameLayout and the screen is forced
                // to landscape.
                frameLayout.removeView(webView);
                frameLayout.addView(view);
                customView = view;
                customViewCallback = callback;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }catch (Exception e){}
        }

        @Override
        public void onHideCustomView() {
            try {
                // Does nothing when no video is shown, which makes repeated calls from the back
                // key and onCompletion harmless; otherwise it restores the WebView, notifies the
                // callback and forces portrait.
                if (customView == null)
                    return;
                inCustomView=false;
                frameLayout.removeView(customView);
                customView = null;
                frameLayout.addView(webView);
                customViewCallback.onCustomViewHidden();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }catch (Exception e){}
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public View getVideoLoadingProgressView() {

            // The local variable shadows the field; an empty full-size frame is returned as the
            // buffering view, and the activity's frameLayout field is untouched.
            FrameLayout frameLayout = new FrameLayout(WebFullScreenActivity.this);
            frameLayout.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
            return frameLayout;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger2.log(tag, "Video completo");
            // Leaves full screen when playback finishes.
            chromeClient.onHideCustomView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation; nothing is reloaded or relaid out here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger2.log(tag," onConfigurationChanged ->ORIENTATION_LANDSCAPE");
        } else {
            Logger2.log(tag," onConfigurationChanged ->ORIENTATION_PORTRAIT");
        }
    }
}
