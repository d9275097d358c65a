/*
 * Holds the shared end of every sign-in for one provider. A subclass turns the callback URL, or a
 * refresh grant, into an AuthSession. finish then fetches the user's name, writes the token
 * parameters and the name to the SDK preferences, and marks the provider signed in through the
 * auth center. completeSignIn and refreshSignIn are final, so both paths always end in finish;
 * subclasses supply only the exchange, the refresh, the URLs and the parsing.
 */
package com.norratia.auth.oauth.service;

import android.content.SharedPreferences;
import android.net.Uri;

import com.norratia.android.Norratia;
import com.norratia.android.server.api.NotificationRequest;
import com.norratia.android.server.api.RefreshTokenGrant;
import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.model.OAuthRequest;
import com.norratia.auth.oauth.model.OAuthResponse;

import java.util.Map;

/**
 * The sign-in of one provider, built by OAuthConfigBuilder: gives the web login URL, finishes the
 * login from the callback URL and stores the tokens and user name in the SDK preferences.
 */
public abstract class AuthCallback {
    protected final NotificationRequest request;
    /**
     * Only the provider's class is kept, not the provider object itself.
     */
    private final Class<?> providerClass;

    protected AuthCallback(Object provider, NotificationRequest request) {
        // provider must be non-null, because getClass on null throws NullPointerException.
        this.providerClass = provider.getClass();
        this.request = request;
    }

    public Class<?> getProviderClass() {
        return providerClass;
    }

    public NotificationRequest getRequest() {
        return request;
    }

    /**
     * The web login page; OAuth 1 needs the request token, OAuth 2 takes null.
     */
    public abstract String getAuthUrl(AuthSession requestToken);

    /**
     * "1.0" or "2.0", passed to the login screen as its "oauth" extra.
     */
    public abstract String serialize();

    /**
     * Exchanges what the callback URL carries (code or verifier) for the access session, or null.
     */
    protected abstract AuthSession exchange(Uri callbackUrl);

    /**
     * Renews the session with a refresh token; null when that fails or the kind has none.
     */
    protected AuthSession refresh(RefreshTokenGrant grant) {
        // This default makes refreshSignIn mark the provider signed out and answer false.
        return null;
    }

    public abstract String getUserInfoUrl();

    public abstract String parseName(OAuthResponse response);

    public abstract java.util.HashMap<String, String> buildTokenParams(AuthSession session);

    public abstract String getProviderName();

    public abstract void onAuthenticated();

    /** Signs a request to the provider's API with the token, as the provider's own requests carry it. */
    public void addRequestHeaders(AuthSession session, OAuthRequest request) {
    }

    /**
     * Finishes a web login; runs off the UI thread.
     */
    public final boolean completeSignIn(String callbackUrl) {
        // Uri.parse does not validate, so exchange receives whatever it makes of the string.
        return finish(exchange(Uri.parse(callbackUrl)));
    }

    /**
     * Renews a stored sign-in; runs off the UI thread.
     */
    public final boolean refreshSignIn(RefreshTokenGrant grant) {
        return finish(refresh(grant));
    }

    /**
     * Stores the session and the user name read from the user info URL, then announces the
     * sign-in; without a session the provider is announced as signed out.
     */
    private boolean finish(AuthSession session) {
        // Stored preferences are left as they are, so tokens from an earlier sign-in stay written.
        if (session == null) {
            Norratia.getAuthCenter().setLoggedIn(getProviderName(), false);
            return false;
        }
        OAuthRequest userInfo = new OAuthRequest(com.norratia.auth.oauth.model.HttpVerb.GET, getUserInfoUrl());
        // Subclasses sign the user info request here, as OAuth1Authenticator does; the default
        // adds nothing.
        addRequestHeaders(session, userInfo);
        OAuthResponse response = userInfo.send();
        // A failed or unreachable user info call does not fail the sign-in. The name stays null
        // and any stored name is kept.
        String name = response.isSuccessful() ? parseName(response) : null;
        SharedPreferences.Editor editor = Norratia.getSharedPreferences().edit();
        // buildTokenParams decides the preference keys; each pair is written as a string.
        for (Map.Entry<String, String> entry : buildTokenParams(session).entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        if (name != null) {
            // For a provider named "Foo" the key is "FooUsername".
            editor.putString(getProviderName() + "Username", name);
        }
        // apply updates the in-memory preferences at once and writes to disk later, so
        // onAuthenticated already sees the new values.
        editor.apply();
        // onAuthenticated runs before the provider is flagged as logged in.
        onAuthenticated();
        Norratia.getAuthCenter().setLoggedIn(getProviderName(), true);
        return true;
    }

    /** Request token of an OAuth 1 login (OAuth1Authenticator); OAuth 2 has none. */
    public AuthSession getRequestToken() {
        return null;
    }

    /** The login was cancelled: the provider stays signed out. */
    public void cancelSignIn() {
        // Stored tokens and name are not removed.
        Norratia.getAuthCenter().setLoggedIn(getProviderName(), false);
    }
}
