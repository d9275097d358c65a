/*
 * Displays a web page in a WebView and connects that page to native video playback and an external
 * app. onActivityCreated configures the WebView. Its clients, listeners and first load are set up
 * only in initWebView, which scheduleWebInit runs once, 100 ms later on the UI thread, when the
 * fragment is resumed or made visible. Page script calls the JsToJava object, exposed as
 * "mctools", to play a stream in VideoViewPlayingActivity, open a channel in the external app, or
 * stop the pager and pull-to-refresh from moving. When the player returns, onActivityResult calls
 * back into the page; downloadHandler passes download progress of the player libraries to
 * videoReadyHandler.
 */
package com.duowan.groundhog.mctools.activity.headlines;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.cyberplayer.core.BVideoView;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoReadyHandler;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoViewPlayingActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.CustomWebView;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

public class HeadlinesWebFragment extends BaseLoadingFragment {


    /**
     * Loaded by reload and by pull-to-refresh, and used as the reference host in isTrustedPage. It
     * survives re-creation through the saved state.
     */
    private String url;
    //是否单一页面
    private String allowedUrl;
    /**
     * Child pages use the huya_detail_web_fragment layout, which is never searched for a swipe
     * container. refreshLayout therefore stays null, and the progress display and pull-to-refresh
     * are skipped.
     */
    private boolean isChildPage;
    /**
     * Set in onActivityCreated; initWebView, reload and the JS callbacks all depend on it.
     */
    private Activity activity;
    private CustomViewPager viewPager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the same value as huyaAppPackage. This one names the component for the channel page;
     * the other is used for install checks and the launch intent.
     */
    private final String huyaPackage = "com.duowan.kiwi";
    private final String huyaChannelPage = "com.duowan.kiwi.channelpage.ChannelPage";
    private final String huyaAppPackage = "com.duowan.kiwi";
    private CustomWebView webView;
    /**
     * Keeps scheduleWebInit to one initWebView post. onActivityCreated resets it, so a re-created
     * view gets initialised again.
     */
    private boolean webLoadScheduled = false;
    /**
     * Request code for the player. onActivityResult does not compare it, so any returning result
     * notifies the page.
     */
    private int videoRequestCode = 110;
    private VideoReadyHandler videoReadyHandler;

    /**
     * No-argument constructor for re-creation by the system. url and isChildPage then come from
     * saved state in onCreate, while allowedUrl and viewPager stay null.
     */
    public HeadlinesWebFragment() {

    }

    public HeadlinesWebFragment(String url, String allowedUrl, boolean isChildPage,
                                CustomViewPager viewPager) {
        this.url = url;
        this.allowedUrl = allowedUrl;
        this.isChildPage = isChildPage;
        this.viewPager = viewPager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when no url was passed in, so a constructor argument takes priority over
        // saved state.
        if (StringUtil.isEmpty(url) && savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            isChildPage = savedInstanceState.getBoolean("isChildPage");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.clearHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // The chosen layout decides whether onActivityCreated finds a swipe_container.
        if (!isChildPage) {
            view = inflater.inflate(R.layout.huya_web_fragment, null);
        } else {
            view = inflater.inflate(R.layout.huya_detail_web_fragment, null);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webLoadScheduled = false;
        showLoading();
        activity = getActivity();
        if (!isChildPage) {
            refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        }
        webView = (CustomWebView) getView().findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        //当有网时，有缓存时候走缓存，否则重新加载
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Connectivity is checked only once, here, so regaining a connection later does not switch
        // the cache mode back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !NetToolUtil.isNetworkAvailable(getActivity())) {
            //没有网络时，如果有缓存就用缓存 不刷新
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // url and isChildPage are saved together, and only when url is set; onCreate restores
        // both.
        if (!StringUtil.isEmpty(url)) {
            outState.putString("url", url);
            outState.putBoolean("isChildPage", isChildPage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A ViewPager calls this when the page becomes current, and onResume covers a fragment
        // shown directly. webLoadScheduled makes sure only one of the two actually schedules
        // initialisation.
        if (isVisibleToUser) {
            scheduleWebInit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // getUserVisibleHint is true unless a pager set it false, so a fragment outside a pager
        // initialises on its first resume.
        if (getUserVisibleHint()) {
            scheduleWebInit();
        }
    }

    private void initWebView() {
        // The delayed runnable may run after the fragment is detached, so it returns when the
        // view, the activity or the attachment is gone.
        if (webView == null || activity == null || !isAdded()) {
            return;
        }
        // Built here because it needs the attached activity; downloadHandler reports download
        // state back to this instance.
        videoReadyHandler = new VideoReadyHandler(activity, downloadHandler);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    if (refreshLayout != null) {
                        // At progress 100 the textView1 indicator hides and the spinner stops. Any
                        // lower value shows both, and the spinner is started only if it is not
                        // already running.
                        if (newProgress == 100) {
                            getView().findViewById(R.id.textView1).setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                        } else {
                            getView().findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                            if (!refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(true);
                        }
                    }
                    super.onProgressChanged(view, newProgress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            //使页面不跳转 直接访问所有的url
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never hands a link to another app.
                // With no allowedUrl, every link loads here. With allowedUrl "a", a link to "b" is
                // dropped.
                if (allowedUrl == null || url.equals(allowedUrl)) {
                    view.loadUrl(url);
                    return true;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                // Every finished page load, including back navigation, calls the page's
                // onNewVersion function.
                notifyNewVersion();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent;
                // A download request opens its URL with ACTION_VIEW when the external app is
                // absent. When the app is installed, the app is launched instead and the URL is
                // not used.
                if (!McInstallInfoUtil.isAppInstalled(activity, huyaAppPackage)) {
                    Uri uri = Uri.parse(url);
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                } else {
                    intent = activity.getPackageManager().getLaunchIntentForPackage(
                            huyaAppPackage);
                }
                startActivity(intent);
            }

        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key steps through WebView history first. Returning false on the first
                // page lets the activity handle back.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (webView.canGoBack()) {
                        webView.goBack();// 返回前一个页面
                        return true;
                    }
                }
                return false;
            }
        });

        if (!isChildPage && refreshLayout != null) {
            webView.setOnCustomScroolChangeListener(new CustomWebView.ScrollChangeListener() {

                @Override
                public void onScrollChanged2(int l, int t, int oldl, int oldt) {
                    // Pull-to-refresh is enabled only at scroll position 0, so pulling down inside
                    // a scrolled page scrolls instead of refreshing.
                    if (webView.getScrollY() == 0)
                        refreshLayout.setEnabled(true);
                    else
                        refreshLayout.setEnabled(false);
                }
            });
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads the original url, not the page currently shown.
                    webView.loadUrl(url);
                }
            });
        }
        // The retry button on the offline panel calls reload.
        getView().findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        reload();
        webView.addJavascriptInterface(new JsToJava(), "mctools");
    }


    /**
     * Both callers run on the main thread, so the new Handler posts there, and runOnUiThread then
     * calls initWebView at once. The flag is set before posting, so visibility changes during the
     * 100 ms delay post nothing more.
     */
    private void scheduleWebInit() {
        if (!webLoadScheduled) {
            webLoadScheduled = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initWebView();
                        }
                    });
                }
            }, 100);  //延迟100毫秒初始化webview
        }
    }

    public void reload() {
        // When offline, nothing is loaded and the connet_view panel is shown instead.
        if (NetToolUtil.isNetworkAvailable(activity)) {
            webView.loadUrl(url);
            getView().findViewById(R.id.connet_view).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.connet_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 三方应用返回
     */
    public void notifyReturnCallback() {
        // The page receives onReturnCallback only when the external app is not installed. With the
        // app installed, the return is not reported.
        if (!McInstallInfoUtil.isAppInstalled(activity, huyaAppPackage)) {
            webView.loadUrl("javascript:onReturnCallback()");
        }
    }

    /**
     * 虎牙webview更新了
     */
    public void notifyNewVersion() {
        webView.loadUrl("javascript:onNewVersion()");
    }

    /**
     * With an allowedUrl set, the result is always true. Otherwise the current page must have the
     * same host as url, compared ignoring case: host "A.b" matches "a.B", while a page on another
     * host, or a view with no URL yet, does not.
     */
    private boolean isTrustedPage() {
        if (allowedUrl != null) {
            return true;
        }
        String pageUrl = webView.getUrl();
        String host = url == null ? null : Uri.parse(url).getHost();
        return pageUrl != null && host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored; every returning result, including from the player,
        // triggers notifyReturnCallback.
        notifyReturnCallback();
    }

    /**
     * Exposed to page script as "mctools". Its methods are called on a WebView background thread,
     * which is why playhuya moves its UI work to the UI thread.
     */
    private class JsToJava {
        @JavascriptInterface
        public void playhuya(String paramStr) {
            try {
                Gson gson = new Gson();
                // paramStr is JSON whose keys match the field names of HuyaChannelInfo. Malformed
                // JSON, or a result that is null, throws here or on the next lines and is caught
                // below.
                final HuyaChannelInfo huyaChannelInfo = gson.fromJson(paramStr, new TypeToken<HuyaChannelInfo>() {
                }.getType());
                final String type = huyaChannelInfo.getType2();
                final String videoUrl = huyaChannelInfo.getVideoUrl();


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The host check runs on the UI thread because it reads webView.getUrl. A
                        // call from a page that fails the check does nothing.
                        if (!isTrustedPage()) {
                            return;
                        }
                        if ("video".equals(type)) {
                            // When the player libraries are ready, their directory is set once per
                            // process through the static nativeLibsSet flag, and videoUrl opens in
                            // the player. Otherwise state -1 is passed to videoReadyHandler.
                            if (videoReadyHandler.isReady()) {
                                if (!VideoReadyHandler.nativeLibsSet) {
                                    VideoReadyHandler.nativeLibsSet = true;
                                    BVideoView.setNativeLibsDirectory(VideoReadyHandler.libsDirectory);
                                }
                                Intent intent = new Intent(activity, VideoViewPlayingActivity.class);
                                intent.putExtra("isHuYa", true);
                                intent.setData(Uri.parse(videoUrl));
                                startActivityForResult(intent, videoRequestCode);
                            } else {
                                videoReadyHandler.handleState(activity, -1);
                            }
                        } else if ("huya".equals(type)) {
                            openHuyaChannel(huyaChannelInfo);
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void clickDownloadHuya(int value) {
            try {
                StatisticsUtil.onEvent((Context) activity, "click_download_huya", null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void setStopScroll(int value) {
            // A value of 1 stops scrolling and any other value allows it. The parent pager and
            // pull-to-refresh are locked or released together.
            boolean flag = value == 1 ? true : false;
            try {
                if (viewPager != null)
                    viewPager.setStopMove(flag);
                if (refreshLayout != null) {
                    if (flag)
                        refreshLayout.setEnabled(false);
                    else refreshLayout.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filled only by Gson from page JSON. Every field is a String, even the numeric ones, which
     * openHuyaChannel converts.
     */
    private class HuyaChannelInfo {

        //huya房间url
        private String url;
        //type取值 "huya" 或 "video"
        private String type;
        //url直播链接
        private String videoUrl;
        //房间id
        private String sid;
        private String subSid;
        //房间截图
        private String snapshot;
        //房间分类id
        private String gameId;
        //在线人数
        private String onlineCount;

        public String getType2() {
            return type;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getUrl() {
            return url;
        }
    }


    private void openHuyaChannel(HuyaChannelInfo huyaChannelInfo) {
        try {
            if (McInstallInfoUtil.isAppInstalled(activity, huyaAppPackage)) {
                Intent intent = new Intent();
                //组装component
                intent.setComponent(new ComponentName(huyaPackage, huyaChannelPage));
                // sid and sub_sid are parsed to Long, and online_count to Integer. A missing or
                // non-numeric value throws and goes to the catch below.
                intent.putExtra("sid", Long.valueOf(huyaChannelInfo.sid));
                intent.putExtra("sub_sid", Long.valueOf(huyaChannelInfo.subSid));
                intent.putExtra("snapshot", huyaChannelInfo.snapshot);
                intent.putExtra("game_id", huyaChannelInfo.gameId);
                intent.putExtra("online_count", Integer.valueOf(huyaChannelInfo.onlineCount));

                activity.startActivity(intent);
            } else {
                // Without the external app, the channel's web URL opens in
                // HeadlinesHuYaWebActivity.
                Intent intent = new Intent(activity, HeadlinesHuYaWebActivity.class);
                intent.putExtra("murl", huyaChannelInfo.getUrl());
                intent.putExtra("isChildPage", true);
                activity.startActivity(intent);
            }
        } catch (Exception e) {

            // If building or starting the channel intent fails, the same web fallback is used, but
            // only when a URL was given; otherwise nothing opens.
            if (huyaChannelInfo.getUrl() != null) {
                Intent intent = new Intent(activity, HeadlinesHuYaWebActivity.class);
                intent.putExtra("murl", huyaChannelInfo.getUrl());
                intent.putExtra("isChildPage", true);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Message codes: 0 to 100 are progress passed to handleState, and 200 means the download
     * finished. Any other code is a failure: its name is shown from DownloadResultType, the
     * download is closed and state -2 is reported. For example, what 57 calls handleState(57), and
     * what 300 shows a toast, then finishDownload and handleState(-2).
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgid = msg.what;
            if (msgid >= 0 && msgid <= 100) {
                videoReadyHandler.handleState(activity, msgid);
            } else if (msgid == 200) {
                ToastUtil.showToast(activity.getApplicationContext(), R.string.videoso_download_success);
                videoReadyHandler.finishDownload();
            } else {
                ToastUtil.showToast(activity.getApplicationContext(), VideoReadyHandler.DownloadResultType.getName(msgid));
                videoReadyHandler.finishDownload();
                videoReadyHandler.handleState(activity, -2);
            }

        }
    };
}
