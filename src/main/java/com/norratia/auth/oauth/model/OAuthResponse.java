/*
 * Immutable status and body. isSuccessful accepts only 2xx, so redirects, errors and the -1 of an
 * unreachable service all count as failures.
 */
package com.norratia.auth.oauth.model;

/**
 * Reply of a sign-in service: its HTTP code and body.
 */
public class OAuthResponse {
    private final int code;
    private final String body;

    public OAuthResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
