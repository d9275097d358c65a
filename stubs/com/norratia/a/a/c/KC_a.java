// Stand-in for scribe-java OAuth under obfuscated names: KC_a = AccessTokenExtractor, b(response) extracts the token.
package com.norratia.a.a.c;

import com.norratia.a.a.d.KC_h;

public interface KC_a {
    KC_h b(String response);
}
