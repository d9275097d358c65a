/*
 * Runs the OAuth 1 sign-in over OAuthRequest. getRequestToken posts a signed request carrying the
 * callback URL, and getAuthUrl turns the returned token into the login page. Then exchange signs
 * the verifier with the request token's secret to get the access token. requestTokenSecret must
 * hold that secret before exchange runs, because this class never sets it. The same signing, with
 * the access token and its secret, later authorizes the user info request.
 */
package com.norratia.auth.oauth.service;

import android.net.Uri;

import com.norratia.android.server.api.NotificationRequest;
import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.model.HttpVerb;
import com.norratia.auth.oauth.model.OAuthRequest;
import com.norratia.auth.oauth.model.OAuthResponse;
import com.norratia.auth.oauth.providers.OAuth1Provider;

import java.util.TreeMap;

/**
 * OAuth 1 sign-in: a request token from the request token endpoint, the web login with it, then
 * the callback URL's oauth_token and oauth_verifier exchanged at the access token endpoint for a
 * token and its secret (form-encoded replies). Every request is signed with the app's key and secret.
 */
public abstract class OAuth1Authenticator extends AuthCallback {
    private final OAuth1Provider provider;
    /** Secret of the request token the web login was started with. */
    public String requestTokenSecret = "";

    public OAuth1Authenticator(OAuth1Provider provider, NotificationRequest request) {
        super(provider, request);
        this.provider = provider;
    }

    @Override
    public String getAuthUrl(AuthSession requestToken) {
        // A failed request token step yields null here rather than a URL.
        return requestToken == null ? null : provider.getAuthorizationUrl(requestToken);
    }

    @Override
    public String serialize() {
        return "1.0";
    }

    /** Signs r for the app (key and secret of the configuration) and the token, with extra oauth parameters. */
    private void sign(OAuthRequest r, String token, String tokenSecret, String... extra) {
        TreeMap<String, String> oauth = new TreeMap<String, String>();
        // The configuration's API key is the consumer key.
        oauth.put("oauth_consumer_key", request.getApiKey());
        if (token != null) {
            oauth.put("oauth_token", token);
        }
        // extra is read as name, value pairs, and an odd last element is ignored. For example
        // ("oauth_verifier", "v") adds one entry.
        for (int i = 0; i + 1 < extra.length; i += 2) {
            oauth.put(extra[i], extra[i + 1]);
        }
        // The key is built from the configuration's API secret plus the given token secret.
        r.signOAuth1(request.getApiSecret(), tokenSecret, oauth);
    }

    private static AuthSession readToken(OAuthResponse response) {
        // Prefixing '?' lets Uri read the form-encoded body as a query. For example
        // "oauth_token=a&oauth_token_secret=b" gives token "a" with secret "b". A missing secret
        // stays null, and a non-2xx reply or a missing token gives null.
        Uri form = Uri.parse("?" + response.getBody());
        String token = form.getQueryParameter("oauth_token");
        return !response.isSuccessful() || token == null ? null : new AuthSession(token, form.getQueryParameter("oauth_token_secret"));
    }

    @Override
    public AuthSession getRequestToken() {
        OAuthRequest r = new OAuthRequest(HttpVerb.POST, provider.getRequestTokenEndpoint());
        // There is no token yet, so oauth_token is left out; oauth_callback is part of what is
        // signed.
        sign(r, null, "", "oauth_callback", request.getCallback());
        return readToken(r.send());
    }

    @Override
    public void addRequestHeaders(AuthSession session, OAuthRequest r) {
        // session must be non-null.
        sign(r, session.getAccessToken(), session.getTokenSecret());
    }

    @Override
    protected AuthSession exchange(Uri callbackUrl) {
        String verifier = callbackUrl.getQueryParameter("oauth_verifier");
        // A callback without a verifier, as when the login is refused, gives null and so signs the
        // provider out.
        if (verifier == null) {
            return null;
        }
        OAuthRequest exchange = new OAuthRequest(HttpVerb.POST, provider.getAccessTokenEndpoint());
        // The callback's oauth_token names the request token; when it is absent, oauth_token is
        // left out of the signature.
        sign(exchange, callbackUrl.getQueryParameter("oauth_token"), requestTokenSecret, "oauth_verifier", verifier);
        return readToken(exchange.send());
    }
}
