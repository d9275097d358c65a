// Stand-in for scribe-java OAuth under obfuscated names: KC_b = OAuthRequest(verb, url), c(name, value) = addBodyParameter.
package com.norratia.a.a.d;

import java.util.LinkedHashMap;
import java.util.Map;

public class KC_b {
    private final KC_i verb;
    private final String url;
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

    public KC_b(KC_i verb, String url) {
        this.verb = verb;
        this.url = url;
    }

    public void c(String name, String value) {
        bodyParams.put(name, value);
    }
}
