/*
 * Describes one OAuth 2 service: its token endpoint, its login page, the OAuthApi that parses its
 * token reply, and its AuthCallback.
 */
package com.norratia.auth.oauth.providers;

import com.norratia.android.server.api.NotificationRequest;
import com.norratia.auth.oauth.extract.OAuthApi;
import com.norratia.auth.oauth.model.HttpVerb;
import com.norratia.auth.oauth.service.AuthCallback;

/**
 * An OAuth 2 sign-in service. The NotificationRequest carries the configuration: API key =
 * client id, API secret = client secret, callback = callback URL, and the scope.
 */
public abstract class OAuth2Provider {
    public abstract String getAccessTokenEndpoint();

    public abstract String getAuthorizationUrl(NotificationRequest request);

    public abstract OAuthApi getApi();

    public abstract AuthCallback getAuthenticator(NotificationRequest request);

    /**
     * Defaults to GET; a subclass overrides it for a service whose token endpoint needs another
     * method.
     */
    public HttpVerb getVerb() {
        return HttpVerb.GET;
    }
}
