// Stand-in for scribe-java OAuth under obfuscated names: KC_a = OAuthEncoder, b(String) = decode (URL form decoding, UTF-8).
package com.norratia.a.a.g;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class KC_a {
    public static String b(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
