/*
 * Shows a contribution article page from the server in a WebView and turns taps inside that page
 * into native screens. onActivityCreated applies the WebView settings, installs the page and
 * chrome clients, loads the page, wires a retry button to loadContent and registers the script
 * bridge under the name "mctools". The page script calls clickContent with a JSON string. The
 * string is parsed with Gson and handled on the UI thread according to its type field: image
 * viewer, video player, download service, comment list, URL scheme handler or a share action.
 * onDestroy tears down the WebView.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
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
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.io.Serializable;

public class StudyFragment extends BaseLoadingFragment {

    /**
     * Cast from getActivity in onActivityCreated, so the host must be a MyContributeActivity or
     * the cast throws ClassCastException.
     */
    private MyContributeActivity activity;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.contribute_study_web_fragment, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MyContributeActivity) getActivity();
        // getView only returns a view here because onCreateView has already returned one.
        webView = (WebView) getView().findViewById(R.id.web);
        configureWebView();
        setupWebClients();
        loadContent();
        // The retry button reruns loadContent, which checks the network again before each attempt.
        getView().findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadContent();
            }
        });
        // Page script reaches the bridge methods through the global name "mctools", for example
        // mctools.clickContent(json).
        webView.addJavascriptInterface(new JsToJava(), "mctools");

    }

    /**
     * When online, hides the offline view and shows the loading overlay, which onPageFinished
     * later hides. When offline, shows the network error state and the offline view instead, and
     * loads nothing.
     */
    private void loadContent() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            getView().findViewById(R.id.connet_view).setVisibility(View.GONE);
            showLoading();
            webView.loadUrl(ContributeHelper.buildServerUrl("/box/article/app/72952.html"));
        } else {
            showNetError();
            getView().findViewById(R.id.connet_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 配置浏览器
     */
    private void configureWebView() {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must stay enabled because the bridge and the page's tap handlers depend on
        // it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Wide viewport together with overview mode makes the page fit the screen width on first
        // load.
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // DOM storage, app cache and database storage are made available to the page's scripts.
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

    }

    /**
     * 配置浏览器事件监听
     */
    private void setupWebClients() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL. This returns false only
                // when the tapped URL has the same host as the article URL, so links on the same
                // host load in place and links to any other host are dropped rather than opened
                // elsewhere. If the article URL has no host, every navigation is blocked.
                String host = Uri.parse(ContributeHelper.buildServerUrl("/box/article/app/72952.html")).getHost();
                return host == null || !host.equals(Uri.parse(url).getHost());
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The null check covers destruction before onActivityCreated ever assigned the view. Child
        // views are removed before destroy.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 打开评论列表
     */
    private void openComment(boolean focus, String objectId) {
        // The resource type is fixed at 1. The bridge always passes focus as false, so the comment
        // list opens without focusing input.
        Intent commentIntent = new Intent(activity, CommentActivity.class);
        commentIntent.putExtra("resourceType", 1);
        commentIntent.putExtra("objectId", objectId);
        commentIntent.putExtra("focus", focus);
        activity.startActivity(commentIntent);
    }

    private class JsToJava {
        @JavascriptInterface
        public void clickContent(String info) {
            Log.e("dev", "--------info = " + info);
            try {
                Gson gson = new Gson();
                // Gson returns null for null input and throws on malformed JSON. Either case makes
                // the getters below fail, the catch at the end logs the error, and the tap is
                // ignored.
                final JsToJavaResponse response = gson.fromJson(info, new TypeToken<JsToJavaResponse>() {
                }.getType());
                // Values are copied into final locals so the Runnable below can capture them.
                final String objectId = response.getObjectId();
                final String type = response.getType();
                final String src = response.getSrc();
                final String text = response.getText();
                final String image = response.getImage();
                final long fileSize = response.getFileSize();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("image".equals(type)) {
                            Intent bigImages = new Intent(activity, WebBigImageActivity.class);
                            bigImages.putExtra("position", response.getPosition());
                            bigImages.putExtra("count", response.getCount());
                            Bundle bundle = new Bundle();
                            // getImages must return a list that is actually Serializable for this
                            // cast to succeed.
                            bundle.putSerializable("images", (Serializable) response.getImages());
                            bigImages.putExtras(bundle);
                            startActivity(bigImages);
                        } else if ("video".equals(type)) {
                            String vid = null;
                            int videoQuality = 0;
                            // Without vars, vid stays null and the quality stays at level 0, so
                            // the player relies on src alone.
                            if (response.getVars() != null) {
                                vid = response.getVars().getVid();
                                String msg = response.getVars().curDefinition;
                                videoQuality = VideoQualityUtil.toQualityLevel(msg);
                            }
                            VideoPlayingActivity.start(activity, vid, src, text, videoQuality, response.getItems());
                        } else if ("download".equals(type)) {
                            Intent videoIntent = new Intent(activity, VideoDownloadService.class);
                            videoIntent.putExtra("uri", src);
                            videoIntent.putExtra("title", text);
                            // The page sends only an image path, which is appended to a fixed host
                            // prefix.
                            videoIntent.putExtra("image", "http://img.cdn.example" + image);
                            videoIntent.putExtra("size", fileSize);
                            if (response.getVars() != null) {
                                videoIntent.putExtra("vid", response.getVars().getVid());
                            }
                            activity.startService(videoIntent);

                        } else if ("comment".equals(type)) {
                            openComment(false, objectId);
                        } else if ("outerLink".equals(type) || "innerLink".equals(type)) {
                            McLauncherUtil.handleUrlScheme((Context) activity, src);
                        } else if ("qq2pc".equals(type)) {
                            // If the target app package is missing, a toast is shown and run
                            // returns before sharing.
                            if (!McInstallInfoUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                                ToastUtil.showToast(activity, getResources().getString(R.string.uninstall_qq));
                                return;
                            }
                            // The message is src and text joined by a newline and a tab, with
                            // empty strings for the other two text arguments.
                            GameUtils.shareToQq(activity, "", "", src + "\n\t" + text, null);
                        } else {
                            // Any other type, including a missing one, shows the invalid link
                            // toast.
                            ToastUtil.showToast(activity, getResources().getString(R.string.invalid_link));
                        }

                    }
                });
            } catch (Exception e) {
                // Parse failures are only printed, so the page gets no signal that the tap failed.
                e.printStackTrace();
            }
        }
    }
}
