/*
 * Describes one OAuth 1 service to OAuth1Authenticator: where to get request and access tokens,
 * how to build the login page from a request token, and which AuthCallback handles a
 * configuration.
 */
package com.norratia.auth.oauth.providers;

import com.norratia.android.server.api.NotificationRequest;
import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.service.AuthCallback;

/**
 * An OAuth 1 sign-in service: request token, web authorization with it, then access token.
 */
public abstract class OAuth1Provider {
    public abstract String getRequestTokenEndpoint();

    public abstract String getAuthorizationUrl(AuthSession requestToken);

    public abstract String getAccessTokenEndpoint();

    public abstract AuthCallback getAuthenticator(NotificationRequest request);
}
