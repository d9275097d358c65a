/*
 * Value object for one sign-in. The access token and secret are fixed at construction, while the
 * refresh token and lifetime are set afterwards and stay null when the reply lacks them. All four
 * fields go into its serialized form.
 */
package com.norratia.auth.oauth.model;

import java.io.Serializable;

/**
 * Tokens of one sign-in with a sign-in service: the access token with its secret (OAuth 1) or
 * its refresh token and lifetime in seconds (OAuth 2).
 */
public class AuthSession implements Serializable {
    private final String accessToken;
    private final String tokenSecret;
    private String refreshToken;
    /**
     * Kept as the text the service sent, for example "3600"; it is never parsed here.
     */
    private String expiresIn;

    public AuthSession(String accessToken, String tokenSecret) {
        this.accessToken = accessToken;
        this.tokenSecret = tokenSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }
}
