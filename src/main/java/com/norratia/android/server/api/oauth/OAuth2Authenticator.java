/*
 * AuthCallback base for OAuth 2 providers; getAuthUrl asks the provider for its authorization URL.
 * exchange takes the code from the callback URL and trades it at the provider's access token
 * endpoint, and refresh trades a refresh token the same way. Both trades send client id, client
 * secret and the grant as query parameters with the provider's verb. A successful body becomes an
 * AuthSession through provider.getApi().buildSession. Later requests are signed by adding the
 * session's access token as an access_token query parameter.
 */
package com.norratia.android.server.api.oauth;

import android.net.Uri;

import com.norratia.android.Norratia;
import com.norratia.android.server.api.NotificationRequest;
import com.norratia.android.server.api.RefreshTokenGrant;
import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.model.OAuthRequest;
import com.norratia.auth.oauth.model.OAuthResponse;
import com.norratia.auth.oauth.providers.OAuth2Provider;
import com.norratia.auth.oauth.service.AuthCallback;

/**
 * OAuth 2 sign-in: the callback URL carries a code that is exchanged at the provider's token
 * endpoint; user info requests carry the access token.
 */
public abstract class OAuth2Authenticator extends AuthCallback {
    private final OAuth2Provider provider;

    public OAuth2Authenticator(OAuth2Provider provider, NotificationRequest request) {
        super(provider, request);
        this.provider = provider;
    }

    @Override
    public String getAuthUrl(AuthSession requestToken) {
        return provider.getAuthorizationUrl(request);
    }

    @Override
    public String serialize() {
        return "2.0";
    }

    @Override
    protected AuthSession exchange(Uri callbackUrl) {
        String code = callbackUrl.getQueryParameter("code");
        // A callback URL without a code query parameter yields null, and no token request is sent.
        return code == null ? null : requestAccessToken(null, new RefreshTokenGrant(code));
    }

    @Override
    protected AuthSession refresh(RefreshTokenGrant grant) {
        return refreshAccessToken(grant);
    }

    @Override
    public void addRequestHeaders(AuthSession session, OAuthRequest r) {
        r.addQuerystringParameter("access_token", session.getAccessToken());
    }

    public AuthSession requestAccessToken(AuthSession session, RefreshTokenGrant code) {
        // The request, verb and endpoint come from the provider, while request, inherited from
        // AuthCallback, supplies the app's key, secret and callback.
        OAuthRequest r = new OAuthRequest(provider.getVerb(), provider.getAccessTokenEndpoint());
        r.addQuerystringParameter("client_id", request.getApiKey());
        r.addQuerystringParameter("client_secret", request.getApiSecret());
        r.addQuerystringParameter("code", code.getValue());
        r.addQuerystringParameter("redirect_uri", request.getCallback());
        OAuthResponse response = r.send();
        // A failed exchange returns null without notifying the auth center, unlike
        // refreshAccessToken.
        return response.isSuccessful() ? provider.getApi().buildSession(response.getBody()) : null;
    }

    public AuthSession refreshAccessToken(RefreshTokenGrant refreshToken) {
        OAuthRequest r = new OAuthRequest(provider.getVerb(), provider.getAccessTokenEndpoint());
        r.addQuerystringParameter("client_id", request.getApiKey());
        r.addQuerystringParameter("client_secret", request.getApiSecret());
        r.addQuerystringParameter("refresh_token", refreshToken.getValue());
        r.addQuerystringParameter("grant_type", "refresh_token");
        OAuthResponse response = r.send();
        // A failed refresh is reported to Norratia.getAuthCenter().onRefreshFailed with this
        // authenticator before null is returned. Callers see null either way.
        if (!response.isSuccessful()) {
            Norratia.getAuthCenter().onRefreshFailed(this);
            return null;
        }
        return provider.getApi().buildSession(response.getBody());
    }
}
