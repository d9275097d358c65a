/*
 * Fluent builder in which each setter stores one value and returns this, so calls can be chained
 * in any order. build instantiates the provider class reflectively and asks it for an
 * AuthCallback. It passes apiKey, apiSecret, callback and scope into a NotificationRequest, with
 * null in the fourth place. Fields that were never set reach that request as null.
 */
package com.norratia.android.server.api;

import com.norratia.auth.oauth.providers.OAuth1Provider;
import com.norratia.auth.oauth.providers.OAuth2Provider;
import com.norratia.auth.oauth.service.AuthCallback;

/**
 * Builds the sign-in of a provider class (FacebookProvider, TwitterProvider, ...) from the app's
 * key, secret, scope and callback URL.
 */
public final class OAuthConfigBuilder {
    private Class<?> providerClass;
    private String apiKey;
    private String apiSecret;
    private String scope;
    private String callback;

    public OAuthConfigBuilder provider(Class<?> providerClass) {
        this.providerClass = providerClass;
        return this;
    }

    public OAuthConfigBuilder apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public OAuthConfigBuilder apiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
        return this;
    }

    public OAuthConfigBuilder scope(String scope) {
        this.scope = scope;
        return this;
    }

    public OAuthConfigBuilder callback(String callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The configuration travels as a NotificationRequest: API key, API secret, callback and scope.
     */
    public AuthCallback build() {
        NotificationRequest config = new NotificationRequest(apiKey, apiSecret, callback, null, scope);
        Object provider;
        try {
            // newInstance needs an accessible no-argument constructor. Its failures, and the
            // NullPointerException from a null providerClass, surface as IllegalArgumentException
            // with the cause attached.
            provider = providerClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create sign-in provider " + providerClass, e);
        }
        // OAuth2Provider is tested before OAuth1Provider, so a class implementing both gets the
        // OAuth 2 authenticator; a class implementing neither reaches the final throw.
        if (provider instanceof OAuth2Provider) {
            return ((OAuth2Provider) provider).getAuthenticator(config);
        }
        if (provider instanceof OAuth1Provider) {
            return ((OAuth1Provider) provider).getAuthenticator(config);
        }
        throw new IllegalArgumentException("Not a sign-in provider: " + providerClass);
    }
}
