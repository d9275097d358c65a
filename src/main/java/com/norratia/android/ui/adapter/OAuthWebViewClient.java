/*
 * Finishes an OAuth web flow: when the WebView is about to load a URL starting with the redirect
 * prefix, that URL goes with the callback to the auth center and the hosting activity finishes. It
 * takes no session, unlike the session-carrying client.
 */
package com.norratia.android.ui.adapter;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratia.android.Norratia;
import com.norratia.auth.oauth.service.AuthCallback;

public class OAuthWebViewClient extends WebViewClient {
	private String redirectPrefix;
	private AuthCallback authCallback;
	public Activity activity;
	
	public OAuthWebViewClient(String redirectPrefix, AuthCallback authCallback,
			Activity activity) {
		this.redirectPrefix = redirectPrefix;
		this.authCallback = authCallback;
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true keeps the redirect URL out of the WebView; other URLs return false and
		// load normally.
		if (url != null && url.startsWith(redirectPrefix)) {
			Norratia.getAuthCenter().handleUrl(url, authCallback);
			activity.finish();
			return true;
		}
		return false;
	}
}
