// Stand-in for scribe-java OAuth under obfuscated names: KC_a = AccessTokenExtractor, b(response) extracts the token.
package com.norratia.a.a.c;

import com.norratia.auth.oauth.model.AuthSession;

public interface KC_a {
    AuthSession b(String response);
}
