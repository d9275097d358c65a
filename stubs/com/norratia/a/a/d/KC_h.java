// Stand-in for scribe-java OAuth under obfuscated names (not served in this form): KC_h = Token(token, secret),
// a(String) sets the refresh token.
package com.norratia.a.a.d;

import java.io.Serializable;

public class KC_h implements Serializable {
    private final String token;
    private final String secret;
    private String refreshToken;

    public KC_h(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    /** The byte marks a token made by an extractor; it carries no data. */
    public KC_h(String token, String secret, byte marker) {
        this(token, secret);
    }

    public void a(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
