/*
 * Base web screen whose CustomWebView field is filled by subclasses and destroyed when the
 * fragment's view goes.
 */
package com.norratia.android.ui.account;

import app.media.core.fragment.BaseFragment;

import com.norratia.android.ui.views.CustomWebView;

/**
 * Screen showing a web page in a CustomWebView; subclasses build the view and load the page.
 */
public class WebFragment extends BaseFragment {
    protected CustomWebView webView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
            // Nulling the field after destroy keeps a later onDestroyView from destroying the same
            // view twice.
            webView = null;
        }
    }
}
