// Stand-in for scribe-java OAuth under obfuscated names: KC_b = OAuthService {a() getRequestToken,
// a(token) getAuthorizationUrl, a(token, request) signRequest, b() getVersion, e() cancel}.
package com.norratia.a.a.e;

import com.norratia.auth.oauth.model.AuthSession;

public interface KC_b {
    AuthSession a();

    String a(AuthSession requestToken);

    void a(AuthSession accessToken, com.norratia.auth.oauth.model.OAuthRequest request);

    String b();

    void e();
}
