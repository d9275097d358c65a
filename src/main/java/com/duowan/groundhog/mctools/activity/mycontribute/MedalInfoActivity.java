/*
 * Shows one medal's details: a description page in a WebView, loaded from a URL built from the
 * medal id, plus the icon, name and upgrade hint fetched from the account service. onCreate calls
 * initData, which reads the medal and user ids from the intent, starts the web page load and then
 * calls loadMedalDetails. That method requests the details for either the given user or the
 * signed-in SSO user and fills the header views from the response. showLoading and hideLoading are
 * overridden to drive a loading view in this layout, with a rotating animation.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.loginentity.MedalDetailsResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

public class MedalInfoActivity extends BaseActionBarActivity {

    private WebView webView;
    private ImageView medalIcon;
    private TextView medalNameText;
    private TextView upgradeText;

    private Context hostContext;
    /**
     * Left at 0 when the intent has no usable medal id, either as a long or as a string.
     */
    private long medalId;
    /**
     * userId <=0 为查看本身
     */
    private long userId;
    private LinearLayout connectView;
    private TextView connectDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = this;
        setContentView(R.layout.activity_contribute_medal_info);
        setTitleText("");
        initData();
    }

    private void initData() {
        connectView = (LinearLayout) findViewById(R.id.connect_view);
        connectDesc = (TextView) findViewById(R.id.connnet_desc);
        if (connectDesc != null) {
            connectDesc
                    .setText(hostContext.getResources().getString(R.string.no_wifi_map));
        }
        initWebView();
        medalIcon = (ImageView) findViewById(R.id.medal_icon);
        medalNameText = (TextView) findViewById(R.id.medal_tv);
        upgradeText = (TextView) findViewById(R.id.upgrade_tv);
        Intent i = getIntent();
        // The defaults 0 and -1 act as "not given" markers. If the id arrived as a string extra,
        // for example "42", getLongExtra returns the default and the string branch below parses it
        // to 42.
        medalId = i.getLongExtra("medalId", 0);
        userId = i.getLongExtra("userId", -1);
        if (medalId == 0) {
            String idStr = getIntent().getStringExtra("medalId");
            if (!StringUtil.isEmpty(idStr)) {
                // Text that cannot be parsed yields the fallback 0, which leaves medalId
                // unchanged.
                Long resourceIdLong = StringUtil.parseLongOrDefault(idStr, 0L);
                if (resourceIdLong != null) {
                    medalId = resourceIdLong;
                }
            }
        }
        if (userId == -1) {
            String userIdStr = getIntent().getStringExtra("userId");
            if (!StringUtil.isEmpty(userIdStr)) {
                // Same pattern with -1 as the fallback, so text that cannot be parsed keeps the
                // "view own medal" meaning.
                Long userIdLong = StringUtil.parseLongOrDefault(userIdStr, -1L);
                if (userIdLong != null) {
                    userId = userIdLong;
                }
            }
        }
        // The web page load starts regardless of the network check in loadMedalDetails. If no id
        // parsed, the path ends in 0.html.
        webView.loadUrl(ContributeHelper.buildServerUrl("/box/medal/desc/" + medalId + ".html"));
        loadMedalDetails();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps link navigation inside this WebView.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    private void loadMedalDetails() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            connectView.setVisibility(View.GONE);
            showLoading();
            // A positive userId asks about that user; 0 or -1 falls back to the signed-in SSO
            // user's id.
            long userIdNew = userId > 0 ? userId : ((MyApplication) getApplication()).getSsoUserId();
            ServiceRegistry.getAccountService().fetchMedalDetails(userIdNew, medalId, new ValueCallback2<ApiResponse<MedalDetailsResult>>() {

                // Tells ValueCallback2 that the request is cancelled once this activity is
                // finishing.
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(ApiResponse<MedalDetailsResult> t) {
                    hideLoading();
                    // Views are filled only for a successful response with a result. Otherwise
                    // they keep their layout defaults.
                    if (t != null && t.isSuccess() && t.getResult() != null) {
                        if (t.getResult().medal != null) {
                            if (!StringUtil.isEmpty(t.getResult().medal.bigIconUrl)) {
                                ImageLoader.displayImage(hostContext, t.getResult().medal.bigIconUrl, medalIcon);
                            }
                            medalNameText.setText(t.getResult().medal.name);
                        }
                        if (!StringUtil.isEmpty(t.getResult().toNextMedalScoreDesc)) {
                            // The upgrade hint is hidden when viewing another user's medal (a
                            // positive id that differs from the signed-in user). It is shown when
                            // viewing your own.
                            if (userId > 0 && userId != MyApplication.getInstance().getSsoUserId()) {
                                upgradeText.setVisibility(View.GONE);
                            } else {
                                upgradeText.setText(t.getResult().toNextMedalScoreDesc);
                                upgradeText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            upgradeText.setVisibility(View.GONE);
                        }
                    }

                }

                @Override
                public void onFailure(int err_code, String msg) {
                    hideLoading();
                }
            });
        } else {
            // Offline, the connect panel is shown and a toast asks the user to connect.
            // hideLoading is harmless here even if showLoading never ran.
            connectView.setVisibility(View.VISIBLE);
            hideLoading();
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
        }
    }

    /**
     * Looked up lazily on the first showLoading call, then reused.
     */
    private View loadingView;
    private ImageView loadingImage;

    @Override
    public void showLoading() {
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading);
            loadingImage = (ImageView) findViewById(R.id.img);
        }
        // If the layout has no loading view, showLoading does nothing.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            // 加载动画
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            // Starts the round_loading animation with a linear interpolator, so the spin runs at a
            // steady speed.
            loadingImage.startAnimation(operatingAnim);
        }

    }

    @Override
    public void hideLoading() {
        // Does nothing if showLoading has not yet found the views.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }

    }
}
