/*
 * Routes link taps back into the same view and calls WebPageHelper.hideLoading when a page
 * finishes.
 */
package com.norratia.android.ui.adapter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratia.android.ui.helpers.WebPageHelper;

/**
 * Keeps links inside the web page view and hides its loading overlay once a page is shown.
 */
public final class WebPageClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps navigation inside this view rather than
        // handing it elsewhere.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebPageHelper.hideLoading(view);
    }
}
