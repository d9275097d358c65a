// Stand-in for scribe-java OAuth under obfuscated names: KC_b = OAuthException.
package com.norratia.a.a.b;

public class KC_b extends RuntimeException {
    public KC_b(String message, Exception cause) {
        super(message, cause);
    }
}
