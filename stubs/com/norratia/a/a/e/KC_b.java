// Stand-in for scribe-java OAuth under obfuscated names: KC_b = OAuthService {a() getRequestToken,
// a(token) getAuthorizationUrl, a(token, request) signRequest, b() getVersion, e() cancel}.
package com.norratia.a.a.e;

import com.norratia.a.a.d.KC_h;

public interface KC_b {
    KC_h a();

    String a(KC_h requestToken);

    void a(KC_h accessToken, com.norratia.auth.oauth.model.OAuthRequest request);

    String b();

    void e();
}
