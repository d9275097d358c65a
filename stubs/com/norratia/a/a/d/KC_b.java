// Stand-in for scribe-java OAuth under obfuscated names: KC_b = OAuthRequest(verb, url), c(name, value) = addBodyParameter;
// it is the SDK's own OAuthRequest (com.norratia.auth.oauth.model), which signs and sends it.
package com.norratia.a.a.d;

import com.norratia.auth.oauth.model.HttpVerb;
import com.norratia.auth.oauth.model.OAuthRequest;

public class KC_b extends OAuthRequest {
    public KC_b(KC_i verb, String url) {
        super(HttpVerb.valueOf(verb.name()), url);
    }

    public void c(String name, String value) {
        addBodyParameter(name, value);
    }
}
