// Stand-in for the Sina Weibo SDK, obfuscated names (not served): b_2 = Oauth2AccessToken, c() = getToken.
package com.sina.weibo.sdk.auth;

public class b_2 {
    private final String token;

    public b_2(String token) {
        this.token = token;
    }

    public String c() {
        return token;
    }
}
