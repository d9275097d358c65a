/*
 * Shows a web page inside the app and links it to native features. onCreate reads the page address
 * from the intent, adds a `t` timestamp query parameter, sets up the WebView and loads the page
 * through reloadPage. Every in-page navigation goes through shouldOverrideUrlLoading, which either
 * hands the link to another screen or rewrites the shared `url` field and loads it here. The page
 * calls back through the `mctools` JavaScript bridge to share, open media, log in or read app
 * data, and the app pushes the encrypted user id into the page's onResume function. The
 * file-chooser callbacks and the fullscreen video state are fields kept in step across the chrome
 * client, onActivityResult and the back-key handling.
 */
package com.duowan.groundhog.mctools.activity.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoPlayingActivity;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.comment.CommentActivity;
import com.duowan.groundhog.mctools.activity.web.service.VideoDownloadService;
import com.duowan.groundhog.mctools.share.SharePlaformActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.apiutil.MD5;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.log.LogBuffer;
import com.selbezo.model.entity.IpInfo;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.entity.ShareInfoRespone;
import com.selbezo.model.entity.WebEntity;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.app.util.AppUtil;
import com.selbezo.util.Logger2;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class WebNormalActivity extends BaseActionBarActivity {
    private WebView webView;
    /**
     * Address of the current page, timestamp included; shouldOverrideUrlLoading rewrites it on
     * every in-app navigation, reloadPage reloads it, and it is passed to openOutsidePage and to
     * popup handling as the current page.
     */
    private String url;
    private final String TAG = "WebNormalActivity";
    /**
     * Set from the "fromHelp" extra; when true the screen is locked to portrait and
     * reportDeviceInfo runs after every finished page load.
     */
    private boolean fromHelp;
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending callback from onShowFileChooser; it must be answered once, so a new chooser request
     * first answers the old one with null, and onActivityResult clears it after answering.
     */
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    /**
     * Camera output as a "file:" URI string, used by onActivityResult when the chooser result
     * carries no data, which is the case after a photo was taken.
     */
    private String captureFilePath;
    private View customView = null;
    /**
     * Parent layout that normally holds webView; during fullscreen video the WebView is removed
     * from it and the video view is put in its place.
     */
    private FrameLayout fullscreenContainer = null;
    private WebChromeClient chromeClient = null;
    private WebChromeClient.CustomViewCallback customViewCallback = null;
    /**
     * True while a custom video view is shown; the back-key paths check it to decide between
     * leaving fullscreen and going back in history.
     */
    private boolean isFullscreen = false;
    /**
     * Always this activity; used as the Context inside anonymous and inner classes.
     */
    WebNormalActivity hostActivity;
    /**
     * Share data last sent by the page through actionShareEntity; while null the share button does
     * nothing, and finish clears it on each back navigation so the next page has to send its own.
     */
    WebEntity shareEntity = null;
    private TextLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromHelp = getIntent().getBooleanExtra("fromHelp", false);
        if (fromHelp) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.web_nomarl);
        String title = getIntent().getStringExtra("title");
        String rawUrl = getIntent().getStringExtra("url");
        // 增加时间戳
        url = rawUrl + (rawUrl != null && rawUrl.contains("?") ? "&t=" : "?t=") + System.currentTimeMillis();
        // A missing or empty "url" extra falls back to "contribute_url", which is used as-is with
        // no timestamp.
        if (rawUrl == null || rawUrl.equals("")) {
            url = getIntent().getStringExtra("contribute_url");
        }
        hostActivity = this;
        setTitleText(title);
        setFinishOnBack(true);

        webView = (WebView) findViewById(R.id.web);
        fullscreenContainer = (FrameLayout) findViewById(R.id.framelayout);
        // Multiple-window support is what makes the WebView call onCreateWindow for window.open
        // and target="_blank" links.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript must be on for the `mctools` bridge and for the onResume and callFromJava
        // calls this class injects.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadPage();
            }
        });
        // Exposes JsToJava to the page as window.mctools; bridge methods run on a WebView
        // background thread, which is why those that touch views post to the UI thread.
        webView.addJavascriptInterface(new JsToJava(), "mctools");
        chromeClient = new CustomWebChromeClient();
        webView.setWebChromeClient(chromeClient);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with the app's own scheme are sent out as an ACTION_VIEW intent; if no
                // activity takes it, the exception is caught and the method still returns true, so
                // the WebView never tries to load the scheme itself.
                if (url.startsWith("yymctools://")) {
                    try {
                        Intent iData = new Intent();
                        iData.setAction(Intent.ACTION_VIEW);
                        iData.setData(Uri.parse(url));
                        iData.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(iData);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!McLauncherUtil.openOutsidePage(hostActivity, WebNormalActivity.this.url, url)) {
                    showLoading("正在加载中，请稍等。。。");
                    // 增加时间戳
                    if (url.indexOf("?t=") == -1 && url.indexOf("&t=") == -1) {
                        url = url + (url.contains("?") ? "&t=" : "?t=") + System.currentTimeMillis();
                    }

                    WebNormalActivity.this.url = url;
                    view.loadUrl(url);
                    return true;
                }
                // Every branch returns true, so the WebView never follows a link by itself; all
                // in-app loads go through the explicit loadUrl above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (fromHelp) {
                    reportDeviceInfo();
                }

                try {
                    if (MyApplication.getInstance().isLoggedIn() && webView != null) {
                        try {
                            // Calls the page's JavaScript onResume with the SSO user id,
                            // XOR-encrypted and then URL-encoded; onResume and getUserInfo build
                            // the same value.
                            webView.loadUrl(String.format("javascript:onResume(\"%s\")",
                                    URLEncoder.encode(XorCipher.encrypt(String.valueOf(MyApplication.getInstance().getSsoUserId()), XorTextUtil.getDecodedText()), "UTF-8")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Closes the dialog shown when navigation started; onReceivedError does the same
                // so a failed load doesn't leave it open.
                hideLoading7();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideLoading7();
            }

        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Back with history goes to the previous page and consumes the key; in fullscreen
                // it closes the video view but returns false, so onKeyDown also receives the key,
                // and its second onHideCustomView call returns early because customView is already
                // null.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((i == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                        if (!isFullscreen) {
                            webView.goBack();
                            return true;
                        } else {
                            chromeClient.onHideCustomView();
                        }
                    }
                }
                return false;
            }
        });

        // First load; without a network this only shows the no-network view, and the refresh
        // button retries.
        reloadPage();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger2.log(TAG, "come into onPause");
        // WebView.onPause and onResume exist only from API 11, hence the version checks; they
        // pause and resume the page together with the activity.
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

        try {
            // The Handler is created on the main thread, so the delayed task runs there as loadUrl
            // requires; after one second it pushes the encrypted user id again, so a page sees a
            // login that happened while another screen was on top.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    if (MyApplication.getInstance().isLoggedIn()) {
                        try {
                            webView.loadUrl(String.format("javascript:onResume(\"%s\")",
                                    URLEncoder.encode(XorCipher.encrypt(String.valueOf(MyApplication.getInstance().getSsoUserId()), XorTextUtil.getDecodedText()), "UTF-8")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1000);
        } catch (Exception e) {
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

        Logger2.log(TAG, "come into onDestroy");
        super.onDestroy();
    }

    /**
     * Can be called from the bridge thread, so all view changes are posted to the UI thread; the
     * click handler reads shareEntity at click time and ignores the tap while it is null.
     */
    public void updateShareButton(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (show) {
                    setRightIconBackground(R.drawable.share_icon);
                    setRightIcon(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            if (WebNormalActivity.this.shareEntity == null) {
                                return;
                            }
                            share();
                        }
                    });
                } else {
                    hideRightIcon();
                }
            }
        });
    }

    /**
     * Copies the page's share data into the format the share screen expects: descn becomes content
     * and shareUrl becomes tagUrl; it needs shareEntity to be non-null, which the share button's
     * click handler checks.
     */
    public void share() {
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.setTitle(this.shareEntity.getTitle());
        shareEntity.setContent(this.shareEntity.getDescn());
        shareEntity.setTagUrl(this.shareEntity.getShareUrl());
        shareEntity.setImgUrl(this.shareEntity.getImageUrl());
        Intent intent = new Intent(hostActivity, SharePlaformActivity.class);
        intent.putExtra("ShareEntity", shareEntity);
        startActivity(intent);
    }

    private class JsToJava {

        /**
         * 网页向app发送分享信息（ShareInfoRespone的json格式）
         */
        @JavascriptInterface
        public void actionShareEntity(String jsonString) {
            try {
                if (jsonString != null && jsonString.length() > 0) {
                    ShareInfoRespone response = new Gson().fromJson(jsonString, new TypeToken<ShareInfoRespone>() {
                    }.getType());
                    if (response != null) {
                        shareEntity = response.getShareInfo();
                        updateShareButton(true);
                    } else {
                        updateShareButton(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getAppVersionInfo() {
            try {
                PackageInfo mPInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String versionName = mPInfo.versionName;
                int versionCode = mPInfo.versionCode;
                StringBuffer sb = new StringBuffer();
                Map<String, String> maps = ((MyApplication) hostActivity.getApplicationContext()).getRequestHeaders();
                if (maps != null && maps.size() > 0) {
                    sb.append("{");
                    for (Map.Entry<String, String> entry : maps.entrySet()) {
                        sb.append("\"" + entry.getKey() + "\":\"" + entry.getValue() + "\",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append("}");
                } else {
                    sb.append("\"\"");
                }
                LogBuffer.getInstance().append("web view", " getAppVersionInfo versionName = " + versionName);
                LogBuffer.getInstance().flush();
                // Example result: {"versionName":"3.1","versionCode":"42","appCookies":{"a":"1"}};
                // the version code is sent as a string.
                return "{\"versionName\":\"" + versionName + "\",\"versionCode\":\"" + versionCode + "\",\"appCookies\":" + sb.toString() + "}";
            } catch (Exception e) {
                LogBuffer.getInstance().append("web view", "exception = " + e.getMessage());
                LogBuffer.getInstance().flush();
                e.printStackTrace();
            }
            return null;
        }

        @JavascriptInterface
        public void clickContent(String jsonString) {
            try {
                final JsToJavaResponse response = new Gson().fromJson(jsonString, new TypeToken<JsToJavaResponse>() {
                }.getType());
                final String objectId = response.getObjectId();
                final String type = response.getType();
                final String src = response.getSrc();
                final String text = response.getText();
                final String image = response.getImage();
                final long fileSize = response.getFileSize();

                hostActivity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Image clicks open the gallery at the clicked position, with the whole
                        // image list passed as a Serializable extra.
                        if ("image".equals(type)) {
                            Intent bigImageIntent = new Intent(hostActivity, WebBigImageActivity.class);
                            bigImageIntent.putExtra("position", response.getPosition());
                            bigImageIntent.putExtra("count", response.getCount());

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("images", (Serializable) response.getImages());
                            bigImageIntent.putExtras(bundle);
                            startActivity(bigImageIntent);
                        } else if ("video".equals(type)) {
                            // Without vars the video id is the empty string, so playback relies on
                            // src alone.
                            String vid = response.getVars() != null ? response.getVars().getVid() : "";
                            VideoPlayingActivity.start(hostActivity, vid, src, text, 0, response.getItems());
                        } else if ("download".equals(type)) {
                            // Downloads go to a background service, not an activity; the image
                            // path from the page is appended to a fixed host prefix, and vid is
                            // added only when vars is present.
                            Intent playIntent = new Intent(hostActivity, VideoDownloadService.class);
                            playIntent.putExtra("uri", src);
                            playIntent.putExtra("title", text);
                            playIntent.putExtra("image", "http://img.example" + image);
                            playIntent.putExtra("size", fileSize);
                            if (response.getVars() != null) {
                                playIntent.putExtra("vid", response.getVars().getVid());
                            }
                            startService(playIntent);
                        } else if ("comment".equals(type)) {
                            openComment(false, objectId);
                        } else if ("outerLink".equals(type) || "innerLink".equals(type)) {
                            // Both link types take the same route; handleUrlScheme decides what to
                            // open from src.
                            McLauncherUtil.handleUrlScheme((Context) hostActivity, src);
                        } else if ("qq2pc".equals(type)) {
                            // Sharing needs that messenger app installed; if it is missing, a
                            // toast is shown and nothing else happens.
                            if (!McInstallInfoUtil.isAppInstalled(hostActivity, "com.tencent.mobileqq")) {
                                ToastUtil.showToast(hostActivity, getResources().getString(R.string.uninstall_qq));
                                return;
                            }
                            GameUtils.shareToQq(hostActivity, "", "", src + "\n\t" + text, null);
                        } else {
                            // Any unknown or missing type only shows an invalid-link toast.
                            ToastUtil.showToast(hostActivity, getResources().getString(R.string.invalid_link));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void login() {
            // Opens the login screen with "H5" as its source tag; after login, the page gets the
            // user id through onResume when this activity resumes.
            McLauncherUtil.gotoLogin(WebNormalActivity.this, "", "H5");
        }

        @JavascriptInterface
        public String getUserInfo() {
            if (MyApplication.getInstance().isLoggedIn()) {
                try {
                    return URLEncoder.encode(XorCipher.encrypt(String.valueOf(MyApplication.getInstance().getSsoUserId()), XorTextUtil.getDecodedText()), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @JavascriptInterface
        public void showSource(String html) {
        }

        @JavascriptInterface
        public void gotoProp() {
            McLauncherUtil.openVipCenterScroll(WebNormalActivity.this, 9, true);
        }
    }

    /**
     * One dialog is created on first use and reused after that; errors while showing it are
     * printed and ignored so navigation goes on.
     */
    public void showLoading(String loadingText) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new TextLoadingDialog(this);
            }
            loadingDialog.show(loadingText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading7() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadPage() {
        // Loads the stored url only when a network is available; otherwise the no-network view
        // stays visible and the page is left as it was.
        if (!NetToolUtil.isNetworkAvailable(this)) {
            findViewById(R.id.no_wifi).setVisibility(View.VISIBLE);
        } else {
            webView.loadUrl(url);
            findViewById(R.id.no_wifi).setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        if (webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            shareEntity = null;
            updateShareButton(false);
        } else {
            super.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back either leaves fullscreen video or goes through finish's history handling; false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                chromeClient.onHideCustomView();
            } else {
                finish();
            }
        }
        return false;
    }

    public class CustomWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback2, FileChooserParams fileChooserParams) {
            Log.i("FileChooser", "onShowFileChooser");

            // Answers an earlier request that is still open with null, so that page isn't left
            // waiting, before the new callback replaces it.
            if (filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(null);

            }
            filePathCallbackLollipop = filePathCallback2;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is offered only if some activity handles image capture and the output
            // file could be prepared; otherwise takePictureIntent becomes null and only the
            // gallery is shown.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", captureFilePath);
                } catch (Exception ex) {
                    // Error occurred while creating the File
                    Log.e("WebViewSetting", "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The "file:" prefix makes Uri.parse in onActivityResult give back a file URI
                    // for the photo.
                    captureFilePath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, 1);
            return true;
        }

        private File createImageFile() {
            // Always the same file, mctools/onlineHelp.jpg under external storage, deleted and
            // created again, so each capture overwrites the last; the File is returned even when
            // createNewFile fails.
            File result = new File(String.format("%s/mctools", Environment.getExternalStorageDirectory()), "onlineHelp.jpg");
            if (!result.getParentFile().exists()) {
                result.mkdirs();
            }
            if (result.exists()) {
                result.delete();
            }
            try {
                result.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // The popup WebView is only used to catch the first address the new window tries to
            // load: that address goes to openOutsidePage or is loaded in the main webView, then
            // the popup is destroyed. The transport passes the popup back to the WebView that
            // asked for it.
            WebView mWebView = new WebView(WebNormalActivity.this);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView popupView, String popupUrl) {
                    if (!McLauncherUtil.openOutsidePage(WebNormalActivity.this, url, popupUrl)) {
                        webView.loadUrl(popupUrl);
                    }
                    popupView.destroy();
                    return true;
                }
            });
            mWebView.setWebChromeClient(this);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(mWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            try {
                // if a view already exists then immediately terminate the new completion
                // handler

                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                // Add the custom view to its container.
                hide();
                isFullscreen = true;
                fullscreenContainer.removeView(webView);
                fullscreenContainer.addView(view);
                customView = view;
                customViewCallback = callback;

                // force video to play in landscape mode
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } catch (Exception e) {
                // ignored
            }
        }

        @Override
        public void onHideCustomView() {
            try {
                // nothing to hide if no custom view is shown
                if (customView == null) {
                    return;
                }

                // Hide the custom view.
                show2();
                isFullscreen = false;
                fullscreenContainer.removeView(customView);
                customView = null;

                // Show the content view.
                fullscreenContainer.addView(webView);
                customViewCallback.onCustomViewHidden();
                // Restore portrait orientation
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                // ignored
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            return super.onConsoleMessage(cmsg);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger2.log(TAG, "Video completo");
            chromeClient.onHideCustomView();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(hostActivity);
            frameLayout.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 2) {
            if (requestCode == 2) {
                if (null == filePathCallback) {
                    return;
                }
                Uri result = ((intent == null) || (resultCode != RESULT_OK)) ? null : intent.getData();
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        } else {
            if (requestCode != 1 || filePathCallbackLollipop == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            Uri[] uris = null;
            if (resultCode == RESULT_OK) {
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
                    if (captureFilePath != null) {
                        uris = new Uri[] {Uri.parse(captureFilePath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        uris = new Uri[] {Uri.parse(dataString)};
                    }
                }
            }
            // The callback is always answered and then cleared, even with null, so the page's file
            // input is released and the next chooser request starts fresh.
            filePathCallbackLollipop.onReceiveValue(uris);
            filePathCallbackLollipop = null;
        }

    }

    private void reportDeviceInfo() {
        // Runs on a background executor: it gathers the device id, the app and game versions and
        // device details, then asks for IP location. Both the success and failure paths call the
        // page's callFromJava with twelve values, with province, city and ISP joined into one, and
        // end with an MD5 of "userId-loginName-time" plus a fixed suffix.
        if (webView != null) {
            ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                @Override public void run() {
                    try {
                        String androidId = AppUtil.getUniqueId(hostActivity);
                        if (StringUtil.isEmpty(androidId)) {
                            // With no device id, the current time in milliseconds is used so the
                            // request still has a non-empty id.
                            androidId = String.valueOf(System.currentTimeMillis());
                        }

                        McInstallInfoUtil.getMCVersionBySo(WebNormalActivity.this);
                        final String versionName = McInstallInfoUtil.getVersionName(WebNormalActivity.this, getPackageName());
                        final String mcVersion = McInstallInfoUtil.getVersionFromSo();
                        new Build();
                        String model = Build.MODEL; // 型号
                        String sdkVersion = Build.VERSION.SDK; // SDK
                        String systemVersion = Build.VERSION.RELEASE; // 系统版本

                        // 获取ip信息
                        ServiceRegistry.getDataSource().getIpInfo(androidId, new ValueCallback2<ApiResponse<IpInfo>>() {
                            @Override
                            public boolean isCancelled() {
                                // While the activity is finishing the request counts as cancelled,
                                // and onSuccess2 checks again before touching the WebView.
                                return isFinishing();
                            }

                            @Override public void onSuccess2(ApiResponse<IpInfo> response) {
                                if (isFinishing()) {
                                    return;
                                }

                                IpInfo ipInfo = null;
                                if (response != null && response.isSuccess() && response.getResult() != null) {
                                    ipInfo = response.getResult();
                                }
                                final IpInfo finalIpInfo = ipInfo;

                                // The location parts are each replaced by "" when missing, so a
                                // partial result still fills the template.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        long sysTime = System.currentTimeMillis();
                                        final String loginName = MyApplication.getInstance().getNickName();
                                        webView.loadUrl(String.format("javascript:callFromJava(\"%d\",\"%s%s%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%d\",\"%s\")",
                                                MyApplication.getInstance().getSsoUserId(), finalIpInfo != null && finalIpInfo.province != null ? finalIpInfo.province : "",
                                                finalIpInfo != null && finalIpInfo.city != null ? finalIpInfo.city : "",
                                                finalIpInfo != null && finalIpInfo.isp != null ? finalIpInfo.isp : "", versionName, mcVersion, model,
                                                sdkVersion, systemVersion, loginName, sysTime,
                                                new MD5().getMD5ofStr(String.format("%d-%s-%dSIGN_SALT_PLACEHOLDER", MyApplication.getInstance().getSsoUserId(), loginName, sysTime))));
                                    }
                                });

                            }

                            @Override public void onFailure(int i, String s) {
                                // On failure the location parts are all empty; a new time and
                                // signature are still computed so the page gets the same argument
                                // layout.
                                long sysTime = System.currentTimeMillis();
                                final String loginName = MyApplication.getInstance().getNickName();
                                webView.loadUrl(String.format("javascript:callFromJava(\"%d\",\"%s%s%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%d\",\"%s\")",
                                        MyApplication.getInstance().getSsoUserId(), "", "", "", versionName, mcVersion, model, sdkVersion, systemVersion, loginName, sysTime,
                                        new MD5().getMD5ofStr(String.format("%d-%s-%dSIGN_SALT_PLACEHOLDER", MyApplication.getInstance().getSsoUserId(), loginName, sysTime))));
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    private void openComment(boolean alwaysFocus, String objectId) {
        // Opens comments for the clicked object with resource type 1; openComment is only called
        // with focus false.
        Intent intent = new Intent(hostActivity, CommentActivity.class);
        intent.putExtra("resourceType", 1);
        intent.putExtra("objectId", objectId);
        intent.putExtra("focus", alwaysFocus);
        hostActivity.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation; nothing is rebuilt here on rotation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            Logger2.log(TAG, " onConfigurationChanged ->ORIENTATION_LANDSCAPE");
        } else {
            Logger2.log(TAG, " onConfigurationChanged ->ORIENTATION_PORTRAIT");
            //竖屏
        }
    }
}
