package com.norratia.android.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import app.media.util.MediaUtils;

import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.service.AuthCallback;
import com.norratia.android.Norratia;
import com.norratia.android.server.api.OAuthConfigBuilder;
import com.norratia.android.ui.adapter.AuthCallbackWebViewClient;
import com.norratia.android.ui.adapter.OAuthWebViewClient;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.helpers.WebPageHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A fragment that shows a webview window for a user to log in on. Links that leave
 * the login domain are handed to an external app.
 */
public final class OAuthLoginFragment extends WebViewFragment {
    /**
     * The regex keeps the last two dot-separated labels of a host, so "accounts.example.com"
     * yields "example.com". A host with no dot does not match.
     */
    private static final Pattern DOMAIN_PATTERN = Pattern.compile(".*?([^.]+\\.[^.]+)$");

    /**
     * Stays empty when the login host has no dot, so every http link then counts as leaving the
     * login domain unless its URL contains "oauth".
     */
    private String loginDomain;
    private AuthCallback oauthHelper;

    public OAuthLoginFragment() {
        this.loginDomain = "";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Set web view to only be white so black background is not shown as it loads.
        webViewContainer.setBackgroundColor(Color.WHITE);

        // Without arguments or a "loginUrl" entry the fragment shows an empty white web view and
        // never creates a helper, so cancelLogin does nothing.
        Bundle b = this.getArguments();
        if (b == null || !b.containsKey("loginUrl")) {
            return v;
        }

        /* Setup the oauth helper. */
        String loginUrl = b.getString("loginUrl");
        // Get the domain for the login page. Navigating within this domain stays in
        // the web view; links to other domains are opened outside of it.
        Matcher matcher = DOMAIN_PATTERN.matcher(Uri.parse(loginUrl).getHost());
        if (matcher.matches()) {
            // loginDomain is now the trimmed version of the domain.
            loginDomain = matcher.group(1);
        }
        // Setup the correct webview for this OAuth login site.
        String version = b.getString("oauth");
        // A missing "oauth" entry leaves the default web view client, so callback URLs are never
        // intercepted and links to other domains are not sent to outside apps.
        if (version != null) {
            if (version.equals("2.0")) {
                // OAuth 2.0 flow.
                oauthHelper = new OAuthConfigBuilder()
                        .provider((Class) b.getSerializable("class"))
                        .apiKey(b.getString("apiKey"))
                        .apiSecret(b.getString("apiSecret"))
                        .scope(b.getString("scope"))
                        .callback(b.getString("callback"))
                        .build();
                webViewContainer.setWebViewClient(new OAuth2WebViewClient(
                        b.getString("callback"), oauthHelper,
                        this.getActivity()));
            } else if (version.equals("1.0")) {
                // In OAuth1, you get a token, then perform your web based login and then
                // you get a verifier. So there is still some manual steps that occur.

                oauthHelper = new OAuthConfigBuilder()
                        .provider((Class) b.getSerializable("class"))
                        .apiKey(b.getString("apiKey"))
                        .apiSecret(b.getString("apiSecret"))
                        .callback(b.getString("callback"))
                        .build();
                // OAuth 1.0 needs the request token fetched before this page opens, so it must be
                // passed in the arguments under "token".
                AuthSession token = (AuthSession) b.getSerializable("token");

                webViewContainer.setWebViewClient(new OAuth1WebViewClient(
                        b.getString("callback"), oauthHelper,
                        token, this.getActivity()));
            } else {
                Norratia.NorratiaLog.debug("Error: unknown oauth version " + version);
            }
        }

        // Load the main login page.
        if (!MediaUtils.isNetworkConnected()) {
            // With no network the login is cancelled at once so the helper can report failure, but
            // the view is still returned.
            new NoConnectionDialog().show(getActivity().getFragmentManager(), null);
            cancelLogin();
        } else {
            // The loading overlay is hidden by onPageFinished in the OAuth clients, so it stays up
            // under the default client.
            WebPageHelper.showLoading(webViewContainer.getWebView());
            webViewContainer.loadUrl(b.getString("loginUrl"));
        }
        return v;
    }

    /**
     * Only valid after the view exists, since it reads webViewContainer's web view and its current
     * layout params.
     */
    public void setWebViewSize(int width, int height) {
        ViewGroup.LayoutParams params = webViewContainer.getWebView().getLayoutParams();
        params.width = width;
        params.height = height;
        webViewContainer.getWebView().requestLayout();
    }

    /**
     * Safe to call more than once or before setup, because it only acts when a helper was built
     * from the arguments.
     */
    public void cancelLogin() {
        if (oauthHelper != null) {
            oauthHelper.cancelSignIn();
        }
    }

    /**
     * Subclass webview client for OAuth1.0 callback handling.
     */
    final class OAuth1WebViewClient extends AuthCallbackWebViewClient {
        /**
         * Holds the enclosing fragment so the input method manager and the login domain can be
         * reached during navigation.
         */
        private OAuthLoginFragment owner;

        OAuth1WebViewClient(String callback, AuthCallback authHelper, AuthSession token, Activity activity) {
            super(callback, authHelper, token, activity);
            owner = OAuthLoginFragment.this;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hide the loading indicator to show the new page.
            WebPageHelper.hideLoading(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is closed on every navigation so it does not stay open over the
            // next page.
            imm.hideSoftInputFromWindow(owner.webViewContainer.getWindowToken(), 0);

            // The base client gets first refusal so the callback URL is handled before any domain
            // checks.
            if (super.shouldOverrideUrlLoading(view, url)) {
                return true;
            }

            Uri uri = Uri.parse(url);

            String domain = null;
            // uri.getHost() is null for URLs without a host; such links are matched as an empty
            // host.
            Matcher matcher = DOMAIN_PATTERN.matcher(uri.getHost() != null ? uri.getHost() : "");
            if (matcher.matches()) {
                domain = matcher.group(1);
            } else {
                domain = "";
            }
            // Market links and links to other websites (that are not OAuth pages)
            // are opened through an external app. Otherwise continue in the web view.
            if (uri.getScheme().equals("market") || (!domain.equals(owner.loginDomain) &&
                    !uri.toString().contains("oauth"))) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Norratia.NorratiaLog.debug("Could not load activity with uri: " + uri);
                }
                // Returns true even when no app can open the link, so the web view never loads it
                // itself.
                return true;
            }
            return false;
        }
    }

    /**
     * Web client used for OAuth 2.0 flows.
     */
    final class OAuth2WebViewClient extends OAuthWebViewClient {
        private OAuthLoginFragment owner;

        OAuth2WebViewClient(String callback, AuthCallback authHelper, Activity activity) {
            super(callback, authHelper, activity);
            owner = OAuthLoginFragment.this;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hide the loading indicator to show the new page.
            WebPageHelper.hideLoading(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Ignore navigation while the web view is disabled.
            if (!view.isEnabled()) {
                return true;
            }

            InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(owner.webViewContainer.getWindowToken(), 0);

            if (super.shouldOverrideUrlLoading(view, url)) {
                return true;
            }

            Uri uri = Uri.parse(url);

            String domain = null;
            Matcher matcher = DOMAIN_PATTERN.matcher(uri.getHost() != null ? uri.getHost() : "");
            if (matcher.matches()) {
                domain = matcher.group(1);
            } else {
                domain = "";
            }
            // Market links and links to other websites (that are not OAuth pages)
            // are opened through an external app. Otherwise continue in the web view.
            if (uri.getScheme().equals("market") || (!domain.equals(owner.loginDomain) &&
                    !uri.toString().contains("oauth"))) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Norratia.NorratiaLog.debug("Could not load activity with uri: " + uri);
                }
                return true;
            }
            return false;
        }
    }

}
