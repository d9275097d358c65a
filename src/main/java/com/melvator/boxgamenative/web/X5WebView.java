/*
 * A Tencent X5 WebView that applies the same settings in both constructors. It behaves the same
 * whether it is built in code or inflated from layout XML.
 */
package com.melvator.boxgamenative.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.tencent.smtt.sdk.WebView;

/**
 * The game hall's web view: JavaScript, DOM storage and wide view port on.
 */
public class X5WebView extends WebView {
    public X5WebView(Context context) {
        super(context);
        initSettings();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With a wide view port and overview mode, the page's viewport meta tag sets the width and
        // the page opens zoomed out to fit.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
