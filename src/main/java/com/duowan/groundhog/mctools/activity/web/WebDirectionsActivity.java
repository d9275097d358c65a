/*
 * Shows one article page in a WebView and lets the page drive native features through a JavaScript
 * bridge named "mctools". Through the bridge the page can play, stream or download videos, open
 * images and comments, share, and show a reward panel for the contributor. Bridge calls arrive off
 * the main thread, so they reach the UI through runOnUiThread or the actionHandler message codes.
 * Comment and like counts and the favourite state are fetched from remote services on resume and
 * after an in-page jump. Back presses and right swipes step back through the WebView history
 * before the activity really closes; left swipes open the comments.
 */
package com.duowan.groundhog.mctools.activity.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoPlayingActivity;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoReadyHandler;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoViewPlayingActivity;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.caricature.CaricatureReadActivity;
import com.duowan.groundhog.mctools.activity.caricature.CaricatureResourceCache;
import com.duowan.groundhog.mctools.activity.comment.CommentActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.ShowAllTopicActivity;
import com.duowan.groundhog.mctools.activity.reward.RewardDialog;
import com.duowan.groundhog.mctools.activity.reward.RewardRankActivity;
import com.duowan.groundhog.mctools.activity.web.service.VideoDownloadService;
import com.duowan.groundhog.mctools.activity.web.service.VideoManagerActivity;
import com.duowan.groundhog.mctools.activity.web.service.VideoQualityUtil;
import com.selbezo.util.DisplayUtil;
import com.duowan.groundhog.mctools.share.SharePlaformActivity;
import com.felipecsl.gifimageview.library.GifImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.log.LogBuffer;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.entity.ShareInfoRespone;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.entity.WebEntity;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.loginentity.UserSimple;
import com.selbezo.model.entity.reward.CanBeRewardResult;
import com.selbezo.model.enums.McResourceBaseObjectTypeEnums;
import com.selbezo.model.enums.McResourceBaseStartEnums;
import com.selbezo.model.enums.McResourceDeviceTypeEnums;
import com.selbezo.model.persistence.VideoDownLoadItem;
import com.selbezo.model.result.CommentLikeNumResult;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.response.ResultCallback;
import com.selbezo.persistence.VideoDownloadDao;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.Logger2;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.PreferenceHolder;
import com.selbezo.util.StringUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.network.HttpClientHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the GestureDetector listener, so the fling callbacks below get the touch
 * events forwarded from the WebView.
 */
public class WebDirectionsActivity extends BaseActionBarActivity implements OnGestureListener {
    private WebView webView;
    /**
     * Stays null until loadCommentAndLikeCount succeeds; it is boxed so that "not loaded yet" can
     * be told apart from zero.
     */
    private Integer commentCount = null;
    private GestureDetector gestureDetector;
    private ImageView favoriteIcon;
    private final String logTag = "WebDirectionsActivity";
    private String objectId;
    private String articleUrl;
    private String title;
    private String videoTitle;
    private String imageUrl;
    private String channelId;
    private String sourceName;
    private VideoDownloadDao downloadDao;
    /**
     * Holds the downloaded item whose image matches the current article, found in
     * notifyDownloadInfo. It is reset to null at the end of each such call, so no match carries
     * over.
     */
    private VideoDownLoadItem pendingDownload;
    /**
     * A random number stored as text and kept in preferences across launches; it is sent as the
     * "ui" value of the video statistics request.
     */
    private String userId;
    private VideoReadyHandler videoReadyHandler;
    private boolean isLiked = false;
    private boolean isFavorite = false;
    /**
     * Request code used when starting the live playback screen for a result.
     */
    private int requestCode = 110;
    private int likeCount;
    private TextView likeCountView;
    /**
     * Set once the page has moved to another article through innerJump. From then on finish and
     * onResume stop stepping back through the WebView history.
     */
    private boolean fromInnerJump;
    private boolean isNewsArticle;
    /**
     * Self-reference used as the Context inside anonymous classes and bridge code.
     */
    WebDirectionsActivity activity;
    /**
     * Share data sent by the page through actionShareEntity; cleared when finish steps back in
     * history, so a stale share target is not reused.
     */
    WebEntity shareInfo = null;
    /**
     * True between onPause and onResume; onPageFinished checks it so the video does not start in
     * the background.
     */
    private boolean paused = false;

    /**
     * Builds an article page URL from its numeric id, for example 42 gives
     * ".../box/article/app/42.html". The test host is used only when the app channel equals the
     * debug channel, and the result is passed through HttpEngine.localize.
     */
    public static String buildArticleUrl(long articleId) {
        String url;
        if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
            url = "http://articles-test.example/box/article/app/" + articleId + ".html";
        } else {
            url = "http://articles.example/box/article/app/" + articleId + ".html";
        }
        return HttpEngine.localize(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_direction_acitivity);
        activity = this;

        // loadUserId returns "" only when no id was saved yet; in that case a new random id is
        // made and saved once.
        String tempId = loadUserId();
        if (tempId.equals("")) {
            userId = Double.toString(Math.random());
            saveUserId();
        } else {
            userId = tempId;
        }

        gestureDetector = new GestureDetector(this);
        Intent intent = getIntent();
        title = getIntent().getStringExtra("title");
        articleUrl = intent.getStringExtra("url");
        objectId = intent.getStringExtra("objectId");
        imageUrl = intent.getStringExtra("image");
        isNewsArticle = intent.getBooleanExtra("news", false);
        // With no "url" extra, the activity was opened from a link, so the same values are read
        // from the data URI's query parameters instead.
        if (TextUtil.isEmpty(articleUrl)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                title = uri.getQueryParameter("title");
                articleUrl = uri.getQueryParameter("mctoolsurl");
                // When the launcher helper reports that it handled the URL somewhere else, this
                // screen closes at once.
                if (McLauncherUtil.openOutsidePage(this, null, articleUrl)) {
                    finish();
                    return;
                }
                objectId = uri.getQueryParameter("objectId");
                imageUrl = uri.getQueryParameter("mctoolimage");
                String tempNews = uri.getQueryParameter("news");
                if (!TextUtil.isEmpty(tempNews)) {
                    // Any news value that parses to 0, with 0 also as the fallback, marks the
                    // article as news; for example news=1 leaves isNewsArticle false.
                    Integer i = StringUtil.parseIntOrDefault(tempNews, 0);
                    if (i != null && i == 0) {
                        isNewsArticle = true;
                    }
                }
            }
        }

        // The id must be an integer in text form, because later code (likes, the image set cache,
        // rewards) parses it. On a bad id a toast is shown and onCreate returns before the WebView
        // is set up.
        if (objectId != null) {
            try {
                objectId = objectId.trim();
                Integer.parseInt(objectId);
            } catch (Exception e) {
                ToastUtil.showToast(getApplicationContext(), ":-O出错了~");
                return;
            }
        }

        setTitleText("");
        setFinishOnBack(true);
        setFavoriteListener(clickListener4);
        webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Forwards every WebView touch to the gesture detector while still letting the WebView
        // handle it, because onFling always returns false.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        favoriteIcon = (ImageView) findViewById(R.id.favorite_view);
        likeCountView = (TextView) findViewById(R.id.like_tv);
        View likeView = findViewById(R.id.like_layout);
        TextView commentButton = (TextView) findViewById(R.id.comment_bt);
        commentButton.setOnClickListener(clickListener4);
        likeView.setOnClickListener(clickListener4);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            private View customView = null;
            private CustomViewCallback customViewCallback = null;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogBuffer.getInstance().append("loading", "web Directions - onProgressChanged- newProgress:" + newProgress);
                LogBuffer.getInstance().flush();
                // The loading overlay is removed once the page passes half progress, not only at
                // the end, so text shows early.
                if (newProgress > 50) {
                    if (isLoading()) {
                        LogBuffer.getInstance().append("loading", "web Directions - onProgressChanged- hide loading");
                        LogBuffer.getInstance().flush();
                        hideLoading();
                    }
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // If a custom view is already showing, a second request only dismisses the current
                // one and does not swap views.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                    return;
                }
                // Puts the full-screen view (for example a playing video) in the WebView's place
                // in the same parent; onHideCustomView reverses the swap.
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
                parent.addView(view);
                customView = view;
                customViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                // Runs only while a custom view is shown. It tells the WebView the view is gone,
                // then puts the WebView back into the parent.
                if (customView != null) {
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }
                    ViewGroup parent = (ViewGroup) customView.getParent();
                    parent.removeView(customView);
                    parent.addView(webView);
                    customView = null;
                }
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every error path also hides the loading overlay, so a failed load does not leave
                // the spinner up.
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogBuffer.getInstance().append("loading", "web Directions - onReceivedError- hide loading");
                LogBuffer.getInstance().flush();
                hideLoading();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Calls the default handling and then only hides the loading overlay.
                super.onReceivedSslError(view, handler, error);
                LogBuffer.getInstance().append("loading", "web Directions - onReceivedSslError- hide loading");
                LogBuffer.getInstance().flush();
                hideLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogBuffer.getInstance().append("loading", "web Directions - onPageFinished- hide loading");
                LogBuffer.getInstance().flush();
                hideLoading();
                // Once loaded, the first video element on the page is started, unless the activity
                // is paused. On a page without a video the script fails inside the page only.
                if (!paused) {
                    webView.loadUrl("javascript: var v=document.getElementsByTagName('video')[0]; v.play(); ");
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following links by itself. Navigation goes
                // through the bridge calls (innerJump, clickContent) or through loadContent.
                return true;

            }
        });
        // The first page load starts before the bridge is registered on the next line; the
        // videoReadyHandler is made last and is only used by later bridge and handler calls.
        loadContent();
        // The page reaches the JsToJava methods as window.mctools. The WebView calls them on its
        // own background thread, which is why they hand UI work to runOnUiThread or actionHandler.
        webView.addJavascriptInterface(new JsToJava(), "mctools");
        videoReadyHandler = new VideoReadyHandler(activity, downloadHandler);
    }

    /**
     * Methods the page may call. Each one either returns data to the page, stores state in the
     * activity fields, or moves the work to the UI thread.
     */
    private class JsToJava {

        /**
         * 设定投稿用户
         */
        @JavascriptInterface
        public void setContributeUserId(String id) {
            if (!TextUtils.isEmpty(id)) {
                // A non-empty id that is not a number throws NumberFormatException out of this
                // bridge call.
                loadRewardUser(Long.parseLong(id));
            }
        }

        /**
         * 是否是wifi
         */
        @JavascriptInterface
        public boolean isWifi() {
            return NetToolUtil.isWifiConnected(WebDirectionsActivity.this);
        }

        @JavascriptInterface
        public void actionShareEntity(String entityStr) {
            try {
                // An empty payload does nothing; any parse error is caught and only printed.
                if (entityStr == null || entityStr.length() <= 0) {
                    return;
                }
                Gson gson = new Gson();
                @SuppressWarnings("unchecked")
                ShareInfoRespone respone = gson.fromJson(entityStr, new TypeToken<ShareInfoRespone>() {
                }.getType());
                if (respone != null) {
                    // A parsed response turns the share icon on. When it also carries video info,
                    // the button for the download manager is shown.
                    shareInfo = respone.getShareInfo();
                    updateShareButton(true);
                    if (respone.getVideoInfo() != null) {
                        showDownloadButton();
                    }
                } else {
                    updateShareButton(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 返回app版本信息
         */
        @JavascriptInterface
        public String getAppVersionInfo() {
            try {
                PackageManager pm = getPackageManager();
                PackageInfo info = pm.getPackageInfo(
                        getPackageName(), 0);
                // 版本名称
                String versionName = info.versionName;
                // 版本号
                int versionCode = info.versionCode;

                // Turns the app's request header map into a JSON object text, for example {a=1,
                // b=2} becomes {"a":"1","b":"2"}. Keys and values are inserted as they are, and
                // the last comma is removed. With no headers, appCookies is the empty JSON string
                // "".
                StringBuffer buffer = new StringBuffer();
                Map<String, String> m = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
                if (m != null && m.size() > 0) {
                    Iterator iter = m.entrySet().iterator();
                    buffer.append("{");
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        Object key = entry.getKey();
                        Object val = entry.getValue();
                        buffer.append("\"" + key + "\":\"" + val + "\",");
                    }
                    buffer.deleteCharAt(buffer.length() - 1);
                    buffer.append("}");
                } else {
                    buffer.append("\"\"");
                }


                LogBuffer.getInstance().append("web view", " getAppVersionInfo versionName = " + versionName);
                LogBuffer.getInstance().flush();
                // The version code is sent as a string. Any exception while reading the package
                // info makes the method return null to the page.
                return "{\"versionName\":\"" + versionName + "\",\"versionCode\":\"" + versionCode + "\",\"appCookies\":" + buffer.toString() + "}";
            } catch (Exception e) {
                LogBuffer.getInstance().append("web view", "exception = " + e.getMessage());
                LogBuffer.getInstance().flush();
                e.printStackTrace();
            }

            return null;
        }

        /**
         * 视频播放次数统计
         *
         * @param load 是否为加载
         * @param vid  视频id
         */
        @JavascriptInterface
        public void statisticVideoPlay(boolean load, String vid) {
            // Only starts a background request; the statistics are sent after the video's base
            // info comes back.
            requestVideoInfo(load, vid);
        }

        /**
         * 通知原生按钮可以使用了
         */
        @JavascriptInterface
        public void buttonReady() {
            // Message 3 makes the UI thread send the current download quality info back to the
            // page.
            actionHandler.sendEmptyMessage(3);
        }


        /**
         * 转跳页面
         *
         * @param url
         */
        @JavascriptInterface
        public void innerJump(String url, String objectId, String imgUrl) {
            // All three values must be non-blank, or the jump is ignored.
            if (StringUtil.isBlank(url) || StringUtil.isBlank(objectId) || StringUtil.isBlank(imgUrl)) {
                return;
            }
            // The new article's URL, id and image replace the current ones. Message 5 then reloads
            // the page and the counts and resends the download info on the UI thread.
            articleUrl = url;
            WebDirectionsActivity.this.objectId = objectId;
            WebDirectionsActivity.this.imageUrl = imgUrl;
            actionHandler.sendEmptyMessage(5);
            fromInnerJump = true;
        }

        /**
         * 点击转跳事件
         */
        @JavascriptInterface
        public void clickContent(final String infoStr) {

            LogBuffer.getInstance().append("web view", " clickContent infostr = " + infoStr);
            LogBuffer.getInstance().flush();

            try {
                Gson gson = new Gson();
                @SuppressWarnings("unchecked")
                final JsToJavaResponse response = gson.fromJson(infoStr, new TypeToken<JsToJavaResponse>() {
                }.getType());
                final String type = response.getType();
                final String src = response.getSrc();
                final String descn = response.getText();
                final String i = response.getImage();
                final long fileSize = response.getFileSize();
                // Parsing happens here on the bridge thread; the chosen action then runs on the UI
                // thread because it starts activities and shows dialogs.
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("activity".equals(type)) {
                            Intent intent = new Intent(activity, ShowAllTopicActivity.class);
                            intent.putExtra("url", src);
                            intent.putExtra("title", descn);
                            startActivity(intent);
                        } else if ("image".equals(type)) {
                            Intent intent = new Intent(activity, WebBigImageActivity.class);
                            intent.putExtra("position", response.getPosition());
                            intent.putExtra("count", response.getCount());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("images", (Serializable) response.getImages());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if ("video".equals(type)) {
                            LogBuffer.getInstance().append("web view", " clickContent video click= ");
                            LogBuffer.getInstance().flush();

                            if (downloadDao == null) {
                                downloadDao = new VideoDownloadDao(activity);
                            }
                            boolean iswifi = NetToolUtil.isWifiConnected(activity);
                            if (!iswifi) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("提示");
                                builder.setMessage("你当前不是WiFi网络,是否要继续播放?");
                                builder.setNegativeButton("取消", null);
                                builder.setPositiveButton("播放", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // With no vars the vid is "". A finished download
                                        // (progress 100) whose file still exists is played from
                                        // local storage instead of src.
                                        String vid = response.getVars() != null ? response.getVars().getVid() : "";
                                        String playUrl = src;
                                        VideoDownLoadItem downLoadItem = downloadDao.findByVid(vid);
                                        // 缓存已下载完成直接播放本地文件
                                        if (downLoadItem != null && downLoadItem.getProgress() == 100 && new File(downLoadItem.getAddress()).exists()) {
                                            playUrl = downLoadItem.getAddress();
                                        }
                                        VideoPlayingActivity.start(WebDirectionsActivity.this, vid, playUrl, title, 0, response.getItems());
                                    }
                                });
                                builder.show();
                            } else {
                                String vid = response.getVars() != null ? response.getVars().getVid() : "";
                                String playUrl = src;
                                VideoDownLoadItem downLoadItem = downloadDao.findByVid(vid);
                                // 缓存已下载完成直接播放本地文件
                                if (downLoadItem != null && downLoadItem.getProgress() == 100 && new File(downLoadItem.getAddress()).exists()) {
                                    playUrl = downLoadItem.getAddress();
                                }
                                VideoPlayingActivity.start(WebDirectionsActivity.this, vid, playUrl, title, 0, response.getItems());
                            }
                        } else if ("download".equals(type)) {
                            if (downloadDao == null) {
                                downloadDao = new VideoDownloadDao(activity);
                            }
                            boolean iswifi = NetToolUtil.isWifiConnected(activity);
                            // A video that already has a download record is not queued again; the
                            // download manager opens instead.
                            if (response.getVars() != null && downloadDao.findByVid(response.getVars().getVid()) != null) {
                                Intent intent = new Intent(activity, VideoManagerActivity.class);
                                startActivity(intent);
                                return;
                            }
                            if (!iswifi) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("提示");
                                builder.setMessage("你当前不是WiFi网络,是否要继续下载?");
                                builder.setNegativeButton("取消", null);
                                builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The page's text is used as the download title, with the
                                        // article title as fallback when it is empty.
                                        String tempText = descn != null && !"".equals(descn) ? descn : title;
                                        Intent intent = new Intent(activity, VideoDownloadService.class);
                                        intent.putExtra("uri", src);
                                        intent.putExtra("title", tempText);
                                        // The image path from the page is relative, so the image
                                        // host is prefixed to it.
                                        intent.putExtra("image", "http://img.example" + i);
                                        intent.putExtra("size", fileSize);
                                        if (response.getVars() != null) {
                                            intent.putExtra("vid", response.getVars().getVid());
                                            intent.putExtra("definition", VideoQualityUtil.toQualityLevel(response.getVars().curDefinition));
                                        }
                                        startService(intent);
                                    }
                                });
                                builder.show();
                            } else {
                                String tempText = descn != null && !"".equals(descn) ? descn : title;
                                Intent intent = new Intent(activity, VideoDownloadService.class);
                                intent.putExtra("uri", src);
                                intent.putExtra("title", tempText);
                                intent.putExtra("image", "http://img.example" + i);
                                intent.putExtra("size", fileSize);
                                if (response.getVars() != null) {
                                    intent.putExtra("vid", response.getVars().getVid());
                                    intent.putExtra("definition", VideoQualityUtil.toQualityLevel(response.getVars().curDefinition));
                                }
                                startService(intent);
                                // After a download starts on Wi-Fi, the WebView steps back one
                                // page after 200 ms. The confirm-dialog path does not do this.
                                webView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.goBack();
                                    }
                                }, 200);
                            }
                            // The event is recorded as soon as this branch runs, including when a
                            // dialog is shown and the user later cancels.
                            StatisticsUtil.onEvent(activity, "headline_vedio_download", null);
                        } else if ("comment".equals(type)) {
                            // Opens comments without focusing the input box; only news articles
                            // also log a statistics event through message 1.
                            openComments(false);
                            if (isNewsArticle) {
                                actionHandler.sendEmptyMessage(1);
                            }
                        } else if ("outerLink".equals(type) || "innerLink".equals(type)) {
                            McLauncherUtil.handleUrlScheme(activity, src);
                        } else if ("qq2pc".equals(type)) {
                            // The "qq2pc" action needs a specific messaging app; if it is not
                            // installed, a toast is shown and nothing is shared.
                            if (!McInstallInfoUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                                ToastUtil.showToast(activity, getResources().getString(R.string.uninstall_qq));
                                return;
                            }
                            GameUtils.shareToQq(activity, "", "", src + "\n\t" + descn, null);
                        } else if ("zhibo".equals(type)) {
                            if (videoReadyHandler.isReady()) {
                                // The static flag makes the player library's native directory get
                                // set only once per process, however many streams are opened.
                                if (!VideoReadyHandler.nativeLibsSet) {
                                    VideoReadyHandler.nativeLibsSet = true;
                                    BVideoView.setNativeLibsDirectory(VideoReadyHandler.libsDirectory);
                                }

                                if (!NetToolUtil.isWifiConnected(activity)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle("提示");
                                    builder.setMessage("你当前不是WiFi网络,是否要继续播放?");
                                    builder.setNegativeButton("取消", null);
                                    builder.setPositiveButton("播放", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(activity, VideoViewPlayingActivity.class);
                                            intent.putExtra("isZhiBo", true);
                                            intent.setData(Uri.parse(src));
                                            // Live streams open for a result using requestCode.
                                            startActivityForResult(intent, requestCode);
                                        }
                                    });
                                    builder.show();
                                } else {
                                    Intent intent = new Intent(activity, VideoViewPlayingActivity.class);
                                    intent.putExtra("isZhiBo", true);
                                    intent.setData(Uri.parse(src));
                                    startActivityForResult(intent, requestCode);
                                }
                            } else {
                                // When the player is not ready, handleState is given -1 instead of
                                // opening the stream.
                                videoReadyHandler.handleState(activity, -1);
                            }

                        } else {
                            ToastUtil.showToast(activity, getResources().getString(R.string.invalid_link));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LogBuffer.getInstance().append("web view", " clickContent Exception = " + e.getMessage());
                LogBuffer.getInstance().flush();
            }
        }

        /**
         * 保存圖集信息并打开阅读页
         *
         * @param resourceJson mc原创圖集信息
         */
        @JavascriptInterface
        public void viewTuji(final String resourceJson) {
            // The image set JSON goes to a file in the app's files directory, overwriting any
            // earlier one, and is not passed in the intent.
            FileUtils.writeToFile(getFilesDir().getPath() + File.separator + "caricature_json", resourceJson, false);
            LogBuffer.getInstance().append("WebDirectionsActivity", "enter viewTuji");
            Intent intent = new Intent(activity, CaricatureReadActivity.class);
            // If the counts have not loaded yet, commentCount is null and String.valueOf gives the
            // text "null".
            intent.putExtra("comment_count", String.valueOf(commentCount));
            startActivity(intent);
        }

        /**
         * 获取圖集信息
         */
        @JavascriptInterface
        public String getProgTuji() {
            // objectId must be a numeric string here; a null or non-numeric id throws out of the
            // bridge call.
            return CaricatureResourceCache.getInstance().findResourceJson(Integer.valueOf(objectId).intValue());
        }
    }

    /**
     * Called from the bridge thread, so the toolbar change is posted to the UI thread. The click
     * handler checks shareInfo again because finish may have cleared it.
     */
    public void updateShareButton(final boolean isShare) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShare) {
                    setRightIconBackground(R.drawable.share_icon);
                    setRightIcon(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (shareInfo == null) return;
                            shareArticle();
                        }
                    });
                } else {
                    hideRightIcon();
                }
            }
        });
    }

    private void showDownloadButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVideoListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, VideoManagerActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Copies the page's share fields into a ShareEntity for the share screen; shareInfo must be
     * non-null, which the only caller checks.
     */
    public void shareArticle() {
        final ShareEntity shareEntity = new ShareEntity();
        shareEntity.setTitle(shareInfo.getTitle());
        shareEntity.setContent(shareInfo.getDescn());
        shareEntity.setTagUrl(shareInfo.getShareUrl());
        shareEntity.setImgUrl(shareInfo.getImageUrl());

        Intent shareIntent = new Intent(activity, SharePlaformActivity.class);
        shareIntent.putExtra("ShareEntity", shareEntity);
        startActivity(shareIntent);
    }

    /**
     * One listener serves the refresh, favourite, comment and like views; it chooses the action by
     * view id.
     */
    OnClickListener clickListener4 = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.reflash) {
                // A refresh reloads both the counts and the page, since either may have failed
                // while offline.
                loadCommentAndLikeCount(objectId);
                loadContent();
            } else if (id == R.id.favorite_layout) {   // 收藏
                if (((MyApplication) getApplicationContext()).isLoggedIn()) {
                    // Favourite works as a toggle based on the last known state; isFavorite only
                    // changes when the server call succeeds.
                    if (isFavorite) {
                        cancelFavorite(objectId, String.valueOf(McResourceBaseObjectTypeEnums.artical.getCode()));
                    } else {
                        favoriteArticle(objectId, String.valueOf(McResourceBaseObjectTypeEnums.artical.getCode()));
                        if (isNewsArticle) {
                            StatisticsUtil.onEvent(activity, "news_collection_click", null);
                        }
                    }
                } else {
                    showLoginPrompt();
                }
            } else if (id == R.id.comment_bt) {
                if (((MyApplication) getApplicationContext()).isLoggedIn()) {
                    openComments(true);
                    if (isNewsArticle) {
                        actionHandler.sendEmptyMessage(1);
                    }
                } else {
                    showLoginPrompt();
                }

            } else if (id == R.id.like_layout) {
                if (!((MyApplication) getApplicationContext()).isLoggedIn()) {
                    showLoginPrompt();
                    return;
                }

                // isLiked is set before the server answers, so repeated taps send only one report.
                // likeHandler sets it back to false if the report fails.
                if (!isLiked) {
                    GameUtils.reportResourceStat(WebDirectionsActivity.this, McResourceBaseStartEnums.light.getCode(), Integer.valueOf(objectId),
                            2, McResourceDeviceTypeEnums.all.getCode(), likeHandler);
                    isLiked = true;
                } else {
                    ToastUtil.showToast(activity, getResources().getString(R.string.haded_zambia));
                }

            }
        }
    };

    private void showLoginPrompt() {
        McLauncherUtil.gotoLogin(this, getResources().getString(R.string.comment_need_login_tips), "文章详情");
    }

    /**
     * When offline, only the "no connection" view is shown and no load is attempted. The refresh
     * button listener is attached again on every call.
     */
    public void loadContent() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            findViewById(R.id.connet_view).setVisibility(View.GONE);
            showLoading();
            webView.loadUrl(articleUrl);
        } else {
            findViewById(R.id.connet_view).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.connet_view).findViewById(R.id.reflash).setOnClickListener(clickListener4);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger2.log(logTag, "come into onPause");
        paused = true;
        // WebView.onPause exists from API 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 11 && webView != null) {
            webView.onPause();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        try {
            // Counts and favourite state are reloaded on each resume, so changes made on other
            // screens, such as new comments, show up.
            refreshArticleState();
            if (Build.VERSION.SDK_INT >= 11) {
                webView.onResume();
            }
            // Unless the page came from an in-page jump, returning to this screen steps back one
            // page in WebView history, undoing a page the WebView opened before leaving.
            if (webView.canGoBack() && !fromInnerJump) {
                webView.goBack();
            }
            // Non-news pages get the cached image set JSON through the page's progTuji function.
            // Any exception here, such as a null objectId, is caught and also skips the rest of
            // this block.
            if (!isNewsArticle) {
                webView.loadUrl("javascript:progTuji('" + CaricatureResourceCache.getInstance().findResourceJson(Integer.valueOf(objectId.trim()).intValue()) + "')");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always asks for comment and like counts; the favourite state is only queried for logged-in
     * users because it needs a session.
     */
    private void refreshArticleState() {
        loadCommentAndLikeCount(objectId);
        if (((MyApplication) activity.getApplicationContext()).isLoggedIn()) {
            queryFavoriteState(objectId, String.valueOf(McResourceBaseObjectTypeEnums.artical.getCode()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        Logger2.log(logTag, "come into onDestroy");
    }

    /**
     * Every close path, including the back key and a right swipe, comes here. If the WebView has
     * history and no in-page jump happened, it steps back and the activity stays open.
     */
    @Override
    public void finish() {
        if (webView != null) {
            if (webView.canGoBack() && !fromInnerJump) {
                webView.goBack();
                shareInfo = null;
                return;
            }
        }
        // When this screen is the only one in the task (for example opened from a link), the main
        // screen is started so closing does not leave the app.
        if (isTaskRoot()) {
            startActivity(new Intent(WebDirectionsActivity.this, MainActivity.class));
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {

        // Every back key press is routed to finish, which may only step back in the WebView.
        if (i == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        // A fling counts as horizontal when the finger moves more than 135 dp and the speed is
        // over 100 px/s. For example, at density 2 a leftward move of 300 px passes the 270 px
        // limit and opens comments; the same move rightward closes the page.
        if (e1.getX() - e2.getX() > (DisplayUtil.getDensity(activity) * 135) && Math.abs(velocityX) > 100) { // 向左
            openComments(false);
        } else if (e2.getX() - e1.getX() > (DisplayUtil.getDensity(activity) * 135) && Math.abs(velocityX) > 100) {

            finish();

        }

        // Always returns false so the WebView still receives and handles the touch.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /**
     * resourceType 1 and the article id tell the comment screen what to load; focus asks it to
     * open the input box.
     */
    private void openComments(boolean shouldFocusComment) {
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("resourceType", 1);
        intent.putExtra("objectId", objectId);
        intent.putExtra("focus", shouldFocusComment);
        activity.startActivity(intent);
    }

    /**
     * Gets progress and results from the player library download started by VideoReadyHandler.
     * Values 0 to 100 are progress, 200 is success, and any other code is a failure whose name is
     * shown before the handler is reset with state -2.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgcode = msg.what;
            if (msgcode >= 0 && msgcode <= 100) {
                videoReadyHandler.handleState(activity, msgcode);
            } else if (msgcode == 200) {
                ToastUtil.showToast(activity.getApplicationContext(), R.string.videoso_download_success);
                videoReadyHandler.finishDownload();
            } else {
                ToastUtil.showToast(activity.getApplicationContext(), VideoReadyHandler.DownloadResultType.getName(msgcode));
                videoReadyHandler.finishDownload();
                videoReadyHandler.handleState(activity, -2);
            }
        }
    };

    /**
     * Message codes used by bridge calls to reach the UI thread: 1 and 2 log news statistics, 3
     * sends download info, 4 opens the download manager, 5 reloads after an in-page jump. Messages
     * that arrive while finishing are dropped.
     */
    Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) return;
            switch (msg.what) {
                case 3:
                    notifyDownloadInfo();
                    break;
                case 5:
                    loadContent();
                    refreshArticleState();
                    notifyDownloadInfo();
                    break;
                case 1:
                    StatisticsUtil.onEvent(activity, "news_comments_click", null);
                    break;
                case 2:
                    StatisticsUtil.onEvent(activity, "news_related_click", null);
                    break;
                case 4:
                    Intent intent = new Intent(activity, VideoManagerActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Finds the downloaded video whose image URL equals this article's image and reports two
     * qualities to the page: the one already downloaded ("" if none) and the current play setting,
     * read from preferences with a fixed default name.
     */
    private void notifyDownloadInfo() {
        if (downloadDao == null) {
            downloadDao = new VideoDownloadDao(activity);
        }

        List<VideoDownLoadItem> itemList = downloadDao.findAll();
        if (imageUrl != null && itemList != null && itemList.size() > 0) {
            for (VideoDownLoadItem item : itemList) {
                if (item.getImageUrl() != null && item.getImageUrl().equals(imageUrl)) {
                    pendingDownload = item;
                    break;
                }
            }
        }

        String queryDefinition = PreferenceHolder.VideoPrefs.getPlayDefinition(activity, "流畅");

        String infojson;
        if (pendingDownload == null) {
            infojson = "{\"dlInfo\":{\"definition\":\"" + "" + "\"},\"dlSetting\":{\"definition\":\"" + VideoQualityUtil.toQualityName(queryDefinition) + "\"}}";

        } else {
            // For example, an item downloaded in one quality while the setting names another sends
            // both names, so the page can show what is stored and what a new download would use.
            infojson = "{\"dlInfo\":{\"definition\":\"" + VideoQualityUtil.qualityNameOf(pendingDownload.definitionType) + "\"},\"dlSetting\":{\"definition\":\"" + VideoQualityUtil.toQualityName(queryDefinition) + "\"}}";
        }

        try {
            // A NullPointerException from a missing WebView is ignored, so a late message cannot
            // crash the screen.
            webView.loadUrl("javascript:downloadInfo('" + infojson + "')");
        } catch (NullPointerException e) {

        }
        // Cleared every time, so a match from an earlier article cannot be reported for the next
        // one.
        pendingDownload = null;
    }

    /**
     * Sends the favourite request with the app headers, session token and user id. The icon and
     * isFavorite only change in onSuccess2, and isCancelled drops the result once the activity is
     * finishing.
     */
    private void favoriteArticle(String objectId, String objectType) {
        Map<String, String> generalParams = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
        String authSession = ((MyApplication) activity.getApplicationContext()).getToken();
        long userId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();

        ServiceRegistry.getSettings().submitFavorite(generalParams, authSession, userId, objectId, objectType, "", new ValueCallback2<JSONObject>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onFailure(int errorCode, String resultMsg) {
                ToastUtil.showToast(activity, resultMsg);
            }

            @Override
            public void onSuccess2(JSONObject t) {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.favorite_success_toast));
                favoriteIcon.setImageResource(R.drawable.ic_fav_press);
                isFavorite = true;
            }
        });
    }

    /**
     * Mirror of favoriteArticle: on success the icon is reset and isFavorite becomes false; on
     * failure only the server message is shown.
     */
    private void cancelFavorite(String objectId, String objectType) {
        Map<String, String> generalParams = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
        String authSession = ((MyApplication) activity.getApplicationContext()).getToken();
        long userId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();

        ServiceRegistry.getSettings().cancelFavorite(generalParams, authSession, userId, objectId, objectType, new ValueCallback2<JSONObject>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onFailure(int errorCode, String resultMsg) {
                ToastUtil.showToast(activity, resultMsg);
            }

            @Override
            public void onSuccess2(JSONObject t) {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.favorite_cancel_success_toast));
                favoriteIcon.setImageResource(R.drawable.ic_fav);
                isFavorite = false;
            }
        });
    }

    /**
     * The check works in reverse: error code 201 means the article is already a favourite, while a
     * plain success means it is not.
     */
    private void queryFavoriteState(String objectId, String objectType) {
        Map<String, String> generalParams = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
        String authSession = ((MyApplication) activity.getApplicationContext()).getToken();
        long userId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getSettings().checkFavorite(generalParams, authSession, userId, objectId, objectType, new ValueCallback2<JSONObject>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onFailure(int errorCode, String resultMsg) {
                if (errorCode == 201) {
                    isFavorite = true;
                    favoriteIcon.setImageResource(R.drawable.ic_fav_press);
                }
            }

            @Override
            public void onSuccess2(JSONObject t) {
                favoriteIcon.setImageResource(R.drawable.ic_fav);
                isFavorite = false;
            }
        });
    }

    /**
     * Type "2" is sent with the object id. On success the counts are stored and the toolbar
     * comment button gets the count text and opens the comments list without focus.
     */
    private void loadCommentAndLikeCount(String objectId) {
        Map<String, String> generalParams = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
        String authSession = ((MyApplication) activity.getApplicationContext()).getToken();
        long userId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getListApi().getCommentLikeCount(generalParams, authSession, userId, objectId, "2", new ValueCallback2<CommentLikeNumResult>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(CommentLikeNumResult t) {
                // Checked again in case the activity started finishing after isCancelled was
                // consulted.
                if (isFinishing()) return;
                commentCount = t.getComment();
                likeCount = t.getLight();
                setCommentButton(String.valueOf(commentCount) + activity.getResources().getString(R.string.comment_count_number), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openComments(false);
                    }
                });
                likeCountView.setText(likeCount + "");
            }

            @Override
            public void onFailure(int errorCode, String resultMsg) {
                ToastUtil.showToast(activity, resultMsg);
            }
        });
    }


    /**
     * Result of the like report: arg1 200 is success, which plays the icon animation and adds one
     * to the shown count (for example 5 becomes 6). Any other value shows msg.obj as a toast and
     * allows another try.
     */
    private Handler likeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 200) {
                isLiked = true;
                findViewById(R.id.like_iv).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_out));
                likeCountView.setText(String.valueOf(++likeCount));
            } else {
                ToastUtil.showToast(activity, msg.obj + "");
                isLiked = false;
            }

        }
    };

    /**
     * Runs on the shared executor because it makes a blocking HTTP call. The title, channel and
     * source of the video go into fields, and only then are the statistics sent, since they use
     * those fields.
     */
    private void requestVideoInfo(final boolean load, final String vid) {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                String uri = "http://video-api.example/index.php?r=play/baseinfo&vid=" + vid;

                //请求视频基本信息
                String info = HttpClientHolder.get(activity, uri);
                if (info != null) {
                    try {
                        JSONObject infoJsonObject = new JSONObject(info);
                        // getString throws when a key is missing; the JSONException is caught and
                        // no statistics are sent for that play.
                        videoTitle = infoJsonObject.getString("title");
                        channelId = infoJsonObject.getString("channel_id");
                        sourceName = infoJsonObject.getString("source_name");

                        reportVideoStats(load, vid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        });

    }

    /**
     * 上报视频播放次数
     *
     * @param load 是否是渲染要加载的视频URL
     */
    private void reportVideoStats(boolean load, String vid) {

        //请求视频基本统计
        String act = "webduowanvideo";
        // A normal play uses the "play/do" route; load=true switches both the action and the route
        // to their load variants.
        String r = "play/do";

        if (load) {
            act = "webduowanvideoload";
            r = "play/load";
        }

        final String c_actstr = act;
        // The two statistics requests run as separate executor tasks, so neither waits for the
        // other, and their responses are ignored.
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                String uri = "http://stat.example/c.gif?act=" + c_actstr + "&vid=" + vid + "&vname=" + videoTitle + "&time=" + System.currentTimeMillis() + "&ui=" + userId + "&channel=" + channelId + "&lp=&laiyuanv3=mcandroid&prevurl=";
                HttpClientHolder.get(activity, uri);
            }

        });

        final String c_vstr = r;
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                String uri = "http://video-stats.example/index.php?r=" + c_vstr + "&vid=" + vid + "&type=web&laiyuanv3=vhuyamcandroid&channelId=" + channelId + "&source_url=";
                HttpClientHolder.get(activity, uri);
            }

        });

    }

    /**
     * 保存userid
     */
    private void saveUserId() {
        // Same preferences file and key as loadUserId, so the random id survives restarts.
        SharedPreferences preferences = activity.getSharedPreferences("com_duowan_melvator_playvideo_hiido_ui", Context.MODE_APPEND);
        Editor editor = preferences.edit();
        editor.putString("userid", userId);
        editor.commit();
    }

    /**
     * 获取userid
     */
    private String loadUserId() {
        SharedPreferences preferences = activity.getSharedPreferences("com_duowan_melvator_playvideo_hiido_ui", Context.MODE_APPEND);
        // "" means no id has been saved yet; onCreate then makes and saves a new one.
        return preferences.getString("userid", "");
    }

    /**
     * Views of the reward overlay, set by showRewardDialog; rewardTargetUser comes from
     * loadRewardUser and stays null when the user lookup gave no user.
     */
    private View rewardRootView;
    private View rewardPackedView;
    private View rewardSpreadView;
    private GifImageView rewardGifView;
    private UserInfo rewardTargetUser;

    /**
     * Inflates the reward panel and adds it over the whole screen, filled with at most four
     * avatars and the reward count. The panel has a folded view and an open view that switch on
     * click.
     */
    private void showRewardDialog(final CanBeRewardResult rewardResult) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        View rewardDetailView = LayoutInflater.from(this).inflate(R.layout.reward_resdetail_layout, null);

        rewardPackedView = rewardDetailView.findViewById(R.id.reward_resdetail_packed_view);
        rewardGifView = (GifImageView) rewardDetailView.findViewById(R.id.reward_enter_gif);
        // The GIF bytes are read from a raw resource off the UI thread and then handed to the view
        // on the UI thread, unless the activity is finishing by then.
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    public void run() {
                        InputStream inputStream = getResources().openRawResource(R.raw.reward_enter_gif);
                        byte[] buffer = null;
                        try {
                            buffer = McLauncherUtil.readBytes(inputStream);
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final byte[] tmpBuffer1 = buffer;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) return;
                                rewardGifView.setBytes(tmpBuffer1);
                                rewardGifView.a();

                            }
                        });
                    }
                }.start();

            }
        });

        rewardRootView = rewardDetailView.findViewById(R.id.dialog_root_view);
        rewardRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background folds the panel and turns background taps off again until
                // the panel is reopened.
                rewardRootView.setClickable(false);
                ViewAnimationHelper.slideOut(rewardSpreadView, 1);
                ViewAnimationHelper.slideIn(rewardPackedView, 2);
            }
        });
        // The background starts without taking taps because the panel starts folded.
        rewardRootView.setClickable(false);
        rewardSpreadView = rewardDetailView.findViewById(R.id.reward_resdetail_spread_view);
        rewardPackedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel makes the background clickable, so a tap outside folds it
                // again.
                rewardRootView.setClickable(true);
                ViewAnimationHelper.slideOut(rewardPackedView, 1);
                ViewAnimationHelper.slideIn(rewardSpreadView, 2);
            }
        });

        rewardDetailView.findViewById(R.id.res_reward_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reward dialog needs the target user; with no user it does nothing. Its
                // comment callback opens the comments without focus.
                if (rewardTargetUser != null) {
                    new RewardDialog(WebDirectionsActivity.this, R.style.reward_dialog, rewardTargetUser
                            , 2, Long.parseLong(objectId), rewardResult.item.tipUser, new RewardDialog.RewardCallback() {
                        @Override
                        public void onGotoComment() {
                            openComments(false);
                        }
                    }).show();
                }
            }
        });

        View rewardRankView = rewardDetailView.findViewById(R.id.goto_rank_layout);
        View rewardUserLayout = rewardDetailView.findViewById(R.id.reward_resdetail_user_layout);
        TextView noRewardText = (TextView) rewardDetailView.findViewById(R.id.no_reward_txt);

        rewardRankView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardTargetUser != null) {
                    StatisticsUtil.onEvent(WebDirectionsActivity.this, "reward_goto_rank_enter", "param", "帖子详情");
                    startActivity(new Intent(WebDirectionsActivity.this, RewardRankActivity.class)
                            .putExtra("user", rewardTargetUser));
                }
            }

        });

        // Avatars and the count show only when at least one user has rewarded; otherwise the "no
        // reward" text shows and the rank link is hidden.
        if (rewardResult != null && rewardResult.item != null && rewardResult.item.orderUsers != null && rewardResult.item.orderUsers.size() > 0) {
            List<ImageView> imageViews = new ArrayList<ImageView>();
            imageViews.add((ImageView) rewardDetailView.findViewById(R.id.reward_resdetail_user1));
            imageViews.add((ImageView) rewardDetailView.findViewById(R.id.reward_resdetail_user2));
            imageViews.add((ImageView) rewardDetailView.findViewById(R.id.reward_resdetail_user3));
            imageViews.add((ImageView) rewardDetailView.findViewById(R.id.reward_resdetail_user4));
            int voteCount = rewardResult.item.orderUsers.size();
            // At most four avatars fill the four image views; for example six users give four
            // avatars and two users give two, with the rest left empty.
            for (int i = 0; i < 4 && i < voteCount; i++) {
                CanBeRewardResult.OrderUsers orderUsers = rewardResult.item.orderUsers.get(i);
                if (orderUsers != null && !TextUtils.isEmpty(orderUsers.avatarUrl)) {
                    ImageLoader.displayImage(this, orderUsers.avatarUrl, imageViews.get(i));
                }
            }
            ((TextView) rewardDetailView.findViewById(R.id.reward_num)).setText(String.format("%d" + "人为TA投币", rewardResult.item.orderCount));

            noRewardText.setVisibility(View.GONE);
            rewardRankView.setVisibility(View.VISIBLE);
            rewardUserLayout.setVisibility(View.VISIBLE);
        } else {
            noRewardText.setVisibility(View.VISIBLE);
            rewardRankView.setVisibility(View.GONE);
            rewardUserLayout.setVisibility(View.GONE);
        }

        // The overlay is added on top of the existing content and is never removed here.
        addContentView(rewardDetailView, params);
    }

    /**
     * Skips authors viewing their own article. Otherwise it asks whether the contributor can be
     * rewarded, then fetches their public profile, then shows the panel.
     */
    private void loadRewardUser(final long contributorUserId) {
        if (MyApplication.getInstance().getSsoUserId() == contributorUserId) {
            return;
        }

        ApiClient.getInstance().getCanBeReward(MyApplication.getInstance().getRequestHeaders(), contributorUserId, new ResultCallback<CanBeRewardResult>() {
            @Override
            public boolean isDone() {
                return isFinishing();
            }

            @Override
            public void onSuccess(final CanBeRewardResult canBeRewardResult) {
                if (isFinishing()) return;
                // The panel only appears when the result names a user who can be tipped.
                if (canBeRewardResult != null && canBeRewardResult.item != null && canBeRewardResult.item.tipUser != null) {
                    ServiceRegistry.getAccountService().fetchUserSimple(contributorUserId, new ValueCallback2<UserSimple>() {
                        @Override
                        public boolean isCancelled() {
                            return false;
                        }

                        @Override
                        public void onSuccess2(UserSimple userSimple) {
                            if (userSimple != null && userSimple.getUserSimple() != null) {
                                rewardTargetUser = userSimple.getUserSimple();
                            }
                            // The panel is shown even when the profile came back empty; in that
                            // case rewardTargetUser stays as it was, and the reward and rank
                            // buttons do nothing while it is null.
                            showRewardDialog(canBeRewardResult);
                        }

                        @Override
                        public void onFailure(int errorCode, String resultMsg) {

                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String messages) {

            }
        });
    }

}
