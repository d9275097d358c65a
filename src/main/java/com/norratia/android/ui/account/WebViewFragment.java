/*
 * Inflates the web layout, finds its CustomWebView, turns on JavaScript and hides the header.
 * Setting the client and loading the page are left to subclasses.
 */
package com.norratia.android.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;
import app.media.util.MediaUtils;

import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.views.CustomWebView;

/**
 * Web page screen without the stock header; subclasses set the client and load the page.
 */
public class WebViewFragment extends Fragment {
    protected CustomWebView webViewContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_fragment_web"), container, false);
        // The cast requires the layout's webView element to be a CustomWebView; any other view
        // type throws ClassCastException.
        webViewContainer = (CustomWebView) view.findViewById(MediaUtils.getResourceId("id", "webView"));
        webViewContainer.getSettings().setJavaScriptEnabled(true);
        WebPageHelper.hideHeader(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webViewContainer != null) {
            // destroy releases the web view's resources once the fragment's view hierarchy is
            // gone.
            webViewContainer.destroy();
        }
    }
}
