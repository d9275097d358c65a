package com.norratia.auth.oauth.service;

import android.net.Uri;

import com.norratia.android.server.api.NotificationRequest;
import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.model.HttpVerb;
import com.norratia.auth.oauth.model.OAuthRequest;
import com.norratia.auth.oauth.model.OAuthResponse;
import com.norratia.auth.oauth.providers.OAuth1Provider;

/**
 * OAuth 1 sign-in: the callback URL carries oauth_token and oauth_verifier, which are exchanged
 * at the access token endpoint for a token and its secret (form-encoded reply).
 */
public abstract class OAuth1Authenticator extends AuthCallback {
    private final OAuth1Provider provider;

    public OAuth1Authenticator(OAuth1Provider provider, NotificationRequest request) {
        super(provider, request);
        this.provider = provider;
    }

    @Override
    public String getAuthUrl(AuthSession requestToken) {
        return requestToken == null ? null : provider.getAuthorizationUrl(requestToken);
    }

    @Override
    public String serialize() {
        return "1.0";
    }

    @Override
    protected AuthSession exchange(Uri callbackUrl) {
        String verifier = callbackUrl.getQueryParameter("oauth_verifier");
        if (verifier == null) {
            return null;
        }
        OAuthRequest exchange = new OAuthRequest(HttpVerb.POST, provider.getAccessTokenEndpoint());
        exchange.addBodyParameter("oauth_token", callbackUrl.getQueryParameter("oauth_token"));
        exchange.addBodyParameter("oauth_verifier", verifier);
        OAuthResponse response = exchange.send();
        if (!response.isSuccessful()) {
            return null;
        }
        Uri form = Uri.parse("?" + response.getBody());
        String token = form.getQueryParameter("oauth_token");
        return token == null ? null : new AuthSession(token, form.getQueryParameter("oauth_token_secret"));
    }
}
