/*
 * Hosts a third-party payment page in a WebView built in code, loading the URL passed in the
 * intent. Its WebViewClient decides, for each navigation, whether to open an external app through
 * ACTION_VIEW, start an OrderStatusPoller for the order, or let the WebView load the page.
 * firstJump, which is saved across recreation, and lastResumeTime together suppress a repeated
 * external jump within 2 seconds of returning to the screen. Pressing back reports the order as
 * pending unless an external-launch failure already reported an error.
 */
package com.belnevik.sdk.kpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.status.OrderStatusPoller;

/**
 * 显示第三方支付的网页
 */
public class PayWebViewActivity extends Activity {


    private String orderId;
    private String url;
    /**
     * Created in readIntentExtras on the main thread and handed to the poller.
     */
    private Handler handler;
    //订单轮询，查询支付结果
    private OrderStatusPoller orderPoller;
    //轮询时间间隔
    private long retryMs;
    private FrameLayout webContainer;
    private ProgressBar progressBar;
    private WebView webView;
    private PayWebViewClient webViewClient = new PayWebViewClient();
    /**
     * Cleared once onError has been sent for this order, so onBackPressed no longer adds an
     * onPending for the same order.
     */
    private boolean notifyPendingOnBack = true;
    /**
     * Stays true until the first external app launch succeeds. It is restored from saved state, so
     * recreating the activity does not re-enable the unguarded first jump.
     */
    private boolean firstJump = true;
    /**
     * 上次从onResume方法的时间
     */
    private long lastResumeTime = 0;

    private void readIntentExtras() {
        if (getIntent() != null) {
            url = getIntent().getStringExtra("URL");
            orderId = getIntent().getStringExtra("orderId");
            retryMs = getIntent().getLongExtra("retryMs", 10000);
        }
        // Handler bound to the looper of the thread running onCreate, which is the main thread.
        handler = new Handler();
    }

    private void setupWebView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        webContainer = new FrameLayout(this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // A weight of 1 with a height of 0 makes the container fill the vertical layout.
        param.weight = 1;
        webContainer.setLayoutParams(param);

        webView = new WebView(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams pblp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        pblp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(pblp);

        webContainer.addView(webView);
        // Added after the WebView so the centred spinner draws on top of the page until
        // onPageFinished hides it.
        webContainer.addView(progressBar);
        layout.addView(webContainer);

        setContentView(layout);


        WebSettings settings = webView.getSettings();

        webView.setWebViewClient(webViewClient);

        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        // Clears the cache, including disk files, along with form data and history, so nothing
        // from an earlier session carries into this payment page.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();

        String UA = settings.getUserAgentString();
        if (UA == null) {
            UA = "";
        }
        // Appends a marker to the existing user agent, with a null agent treated as empty text.
        UA += " KPayWebBrowser";
        settings.setUserAgentString(UA);

        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);

        // Without a URL extra, no page is requested.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // super.onBackPressed() finishes the activity first; the pending notice follows, and
            // any exception is only printed.
            super.onBackPressed();

            PayResultListener listener = KPaySDK.getApi().getPayResultListener();
            if (notifyPendingOnBack && null != listener) {
                listener.onPending(orderId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the jump state after recreation; a fresh start keeps the default of true.
        if (null != savedInstanceState) {
            firstJump = savedInstanceState.getBoolean("firstJump", true);
        }

        //初始化成员变量
        readIntentExtras();

        setupWebView();

    }

    @Override
    public void onDestroy() {
        // Stops any running poll when the screen goes away and drops the reference.
        if (null != orderPoller) {
            orderPoller.destroy();
            orderPoller = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("firstJump", firstJump);
        super.onSaveInstanceState(outState);
    }

    class PayWebViewClient extends WebViewClient {
        /**
         * Set by any resource load. onPageFinished hides the spinner only when this is set, then
         * resets it, so a page that loads no resource leaves the spinner visible.
         */
        private boolean hasLoadedResource = false;

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            hasLoadedResource = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (hasLoadedResource) {
                hasLoadedResource = false;
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("PayWebViewActivity", "onPageStarted:" + url);
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Once finishing, every navigation is swallowed.
            if (isFinishing()) {
                return true;
            }

            if (url.startsWith("weixin://") || url.startsWith("")) {
                long currentTimeMillis = System.currentTimeMillis();
                // Example: after a resume at 10,000 ms, a jump requested at 11,500 ms is 1,500 ms
                // later, which is within 2,000, so it is ignored if a jump already happened. At
                // 12,500 ms it goes through. The very first jump is never ignored.
                if (!firstJump && (currentTimeMillis - lastResumeTime) <= 2000) {
                    //回到界面后的短时间内忽略重复的跳转
                    return true;
                }

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");

                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    startActivity(intent);
                    // Cleared only after a successful launch, so a failed first attempt is not
                    // treated as a jump.
                    firstJump = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(
                            PayWebViewActivity.this,
                            "打开第三方客户端失败",
                            Toast.LENGTH_LONG).show();
                    // On failure the toast always shows, but the -10004 error, the flag change and
                    // finish() happen only if an SDK listener is set.
                    PayResultListener listener = KPaySDK.getApi().getPayResultListener();
                    if (null != listener) {
                        listener.onError(orderId, -10004, "打开第三方客户端失败");
                        notifyPendingOnBack = false;
                        finish();
                    }
                }
                // Returning true stops the WebView from loading the URL itself.
                return true;
            } else if (url.startsWith("kpay://pay/success")) {
                //支付完成，轮询订单状态
                if (null == orderPoller) {
                    // The poller is built once and reused; each later matching URL calls start()
                    // on the same instance.
                    orderPoller = new OrderStatusPoller(
                            PayWebViewActivity.this,
                            handler, orderId, 5000, 1000);
                }
                orderPoller.start();
                return true;
            }
            // Any other URL gets the default WebViewClient handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
