/*
 * Full-screen WebView activity that loads the server-hosted lucky-draw page with JavaScript
 * enabled, under a fixed title. The static start() launches it from a given context.
 */
package com.duowan.groundhog.mctools.activity.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;

/**
 * 签到幸运转盘：抽奖页是服务器上的网页，这里用 WebView 打开。
 */
public class LuckyRollActivity extends BaseActionBarActivity {

    /** Path of the lucky-draw page on the app's web server. */
    private static final String LUCKY_PATH = "/box/sign/lucky.html";

    public static void start(Context context) {
        context.startActivity(new Intent(context, LuckyRollActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitleText("幸运转盘");
        // buildServerUrl turns the relative path into the address the WebView loads.
        webView.loadUrl(ContributeHelper.buildServerUrl(LUCKY_PATH));
    }
}
