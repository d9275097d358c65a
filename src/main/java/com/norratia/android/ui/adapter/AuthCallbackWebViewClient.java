/*
 * Intercepts WebView navigations whose URL starts with the configured redirect prefix, hands that
 * URL with the callback and session to the auth center, then finishes the hosting activity; every
 * other URL loads normally in the WebView.
 */
package com.norratia.android.ui.adapter;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratia.android.Norratia;
import com.norratia.auth.oauth.service.AuthCallback;
import com.norratia.auth.oauth.model.AuthSession;

public class AuthCallbackWebViewClient extends WebViewClient {
	private String redirectPrefix;
	private AuthCallback authCallback;
	private AuthSession authSession;
	public Activity activity;

	public AuthCallbackWebViewClient(String redirectPrefix, AuthCallback authCallback,
									 AuthSession authSession, Activity activity) {
		this.redirectPrefix = redirectPrefix;
		this.authCallback = authCallback;
		this.authSession = authSession;
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A null URL or one without the prefix returns false so the WebView loads it itself;
		// returning true stops the redirect page from loading.
		if (url != null && url.startsWith(redirectPrefix)) {
			Norratia.getAuthCenter().handleUrl(url, authCallback, authSession);
			activity.finish();
			return true;
		}
		return false;
	}
}
