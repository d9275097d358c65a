/*
 * Shows a web page in a WebView and turns JSON actions sent from its scripts through a bridge
 * named mctools into app screens, services or toasts. onActivityCreated sets up a WebViewClient,
 * the reload button and the bridge, then calls loadPage, which loads only when the network is
 * available and otherwise shows the connect view. Same-host http(s) links stay in the WebView, get
 * a timestamp query and show a loading dialog, which onPageFinished or onReceivedError dismisses.
 * Other web links open in an outside browsable activity. Bridge calls are moved back to the UI
 * thread with runOnUiThread before any view or activity work.
 */
package com.duowan.groundhog.mctools.activity.online.net;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoPlayingActivity;
import com.duowan.groundhog.mctools.activity.comment.CommentActivity;
import com.duowan.groundhog.mctools.activity.web.WebBigImageActivity;
import com.duowan.groundhog.mctools.activity.web.service.VideoDownloadService;
import com.duowan.groundhog.mctools.activity.web.service.VideoQualityUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.io.Serializable;

/**
 * 网页内容页，页面中的操作通过 JavaScript 接口交给应用处理
 */
public class NetApplyEnterFragment extends BaseLoadingFragment {
    /**
     * Cached host activity, used as the Context for intents, dialogs and toasts.
     */
    private Activity activity;
    private WebView webView;
    /**
     * Created on first showLoading and reused afterwards, so at most one loading dialog exists per
     * fragment.
     */
    private TextLoadingDialog loadingDialog;
    /**
     * Address that loadPage loads into the WebView.
     */
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.net_apply_enter_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        webView = (WebView) getView().findViewById(R.id.web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link stays in this WebView only when its scheme is http or https and its host
                // equals the current page's host, ignoring case. A link to host h from a page on H
                // stays; a link to another host or any non-web scheme does not.
                Uri target = Uri.parse(url);
                String scheme = target.getScheme();
                boolean web = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
                String current = view.getUrl();
                String host = current == null ? null : Uri.parse(current).getHost();
                if (!web || host == null || !host.equalsIgnoreCase(target.getHost())) {
                    // Only web links are handed to another app; other schemes are dropped with no
                    // action.
                    if (web) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, target);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning true stops the WebView from loading the link itself.
                    return true;
                }
                showLoading("");
                // Adds a t parameter with the current milliseconds unless t is already a query
                // parameter. "/page" becomes "/page?t=<millis>" and "/page?a=1" becomes
                // "/page?a=1&t=<millis>", so each in-view navigation requests a distinct URL.
                if (url.indexOf("?t=") == -1 && url.indexOf("&t=") == -1) {
                    url = url + (url.contains("?") ? "&t=" : "?t=") + System.currentTimeMillis();
                }
                // The rewritten URL is loaded by hand, and true is returned so the original
                // request is not loaded as well.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Dismissed on both finish and error so the dialog opened in
                // shouldOverrideUrlLoading never stays on screen.
                hideLoading5();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideLoading5();
            }
        });
        // The reload button runs the same network check and load as the first display.
        getView().findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadPage();
            }
        });
        loadPage();
        webView.addJavascriptInterface(new JsToJava(), "mctools");
    }

    /**
     * On success hides the connect view and starts the load; with no network it only shows that
     * view, so the reload button is the way to retry.
     */
    public void loadPage() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            webView.loadUrl(url);
            getView().findViewById(R.id.connet_view).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.connet_view).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens CommentActivity for objectId with resourceType 1; focus is passed through as an extra,
     * and the only caller passes false.
     */
    private void openComment(boolean focus, String objectId) {
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("resourceType", 1);
        intent.putExtra("objectId", objectId);
        intent.putExtra("focus", focus);
        activity.startActivity(intent);
    }

    private class JsToJava {

        /**
         * 点击js内容显示按钮
         * 
         * @param response 页面传来的 JSON
         */
        @JavascriptInterface
        public void clickContent(String response) {
            // A malformed or empty JSON string makes fromJson throw or yield null, and the getters
            // below then throw; the catch at the end only logs, so nothing opens.
            try {
                Gson gson = new Gson();
                final JsToJavaResponse res = gson.fromJson(response,
                        new TypeToken<JsToJavaResponse>() {
                        }.getType());
                // Values are copied into finals so the Runnable can read them after this method
                // returns.
                final String objectId = res.getObjectId();
                final String type = res.getType();
                final String src = res.getSrc();
                final String title = res.getText();
                final String image = res.getImage();
                final long size = res.getFileSize();
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Dispatches on the type string; any value not matched below, including
                        // null, shows the invalid-link toast.
                        if ("image".equals(type)) {
                            Intent intent = new Intent(activity, WebBigImageActivity.class);
                            intent.putExtra("position", res.getPosition());
                            intent.putExtra("count", res.getCount());
                            Bundle bundle = new Bundle();
                            // The images list goes into a Bundle under "images" next to the
                            // position and count extras, so WebBigImageActivity receives the whole
                            // set.
                            bundle.putSerializable("images", (Serializable) res.getImages());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if ("video".equals(type)) {
                            // Without vars the player starts with a null vid and quality level 0.
                            String vid = null;
                            int startQualityLevel = 0;
                            if (res.getVars() != null) {
                                vid = res.getVars().getVid();
                                startQualityLevel = VideoQualityUtil.toQualityLevel(res.getVars().curDefinition);
                            }
                            VideoPlayingActivity.start(activity, vid, src, title, startQualityLevel, res.getItems());
                        } else if ("download".equals(type)) {
                            Intent intent = new Intent(activity, VideoDownloadService.class);
                            intent.putExtra("uri", src);
                            intent.putExtra("title", title);
                            // image is treated as a path and appended to a fixed host prefix.
                            intent.putExtra("image", "http://img.sample-portal.example" + image);
                            intent.putExtra("size", size);
                            if (res.getVars() != null) {
                                intent.putExtra("vid", res.getVars().getVid());
                            }
                            activity.startService(intent);
                        } else if ("comment".equals(type)) {
                            openComment(false, objectId);
                        } else if ("outerLink".equals(type) || "innerLink".equals(type)) {
                            McLauncherUtil.handleUrlScheme((Context) activity, src);
                        } else if ("qq2pc".equals(type)) {
                            // The share branch first checks that a specific package is installed.
                            // The shared text is src, then a newline and tab, then title.
                            boolean b = McInstallInfoUtil.isAppInstalled(activity,
                                    "com.tencent.mobileqq");
                            if (b) {

                                String content = src + "\n\t" + title;

                                GameUtils.shareToQq(activity, "", "", content, null);
                            } else {
                                ToastUtil.showToast(
                                        activity,
                                        getResources().getString(R.string.uninstall_qq)
                                        );
                                // Ends the Runnable after the toast; nothing else runs on this
                                // branch.
                                return;
                            }
                        } else {
                            ToastUtil.showToast(
                                    activity,
                                    getResources().getString(R.string.invalid_link)
                                    );
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showSource(String html) {
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:// 横屏
                break;
            case Configuration.ORIENTATION_PORTRAIT:// 竖屏
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the one dialog and shows it with the given tip text.
     */
    public void showLoading(String tip) {
        if (loadingDialog == null) {
            loadingDialog = new TextLoadingDialog(activity);
        }
        loadingDialog.show(tip);
    }

    /**
     * Does nothing if showLoading has never run.
     */
    public void hideLoading5() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}
