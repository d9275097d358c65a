/*
 * Reads a form-encoded token reply itself and passes every other body, JSON included, to OAuthApi.
 */
package com.norratia.auth.oauth.providers;

import com.norratia.auth.oauth.extract.OAuthApi;
import com.norratia.auth.oauth.model.AuthSession;

/**
 * Facebook's token endpoint may answer form-encoded "access_token=...&expires=...".
 */
final class FacebookOAuth2Api extends OAuthApi {
    @Override
    public AuthSession buildSession(String body) {
        if (body != null && body.startsWith("access_token=")) {
            AuthSession session = null;
            for (String part : body.split("&")) {
                // The limit of 2 keeps any '=' inside the value; a part with no '=' is skipped.
                String[] nv = part.split("=", 2);
                if (nv.length < 2) continue;
                if (nv[0].equals("access_token")) {
                    session = new AuthSession(nv[1], "");
                } else if (nv[0].equals("expires") && session != null) {
                    session.setExpiresIn(nv[1]);
                }
            }
            // No refresh token is set. For example "access_token=abc&expires=3600" gives token
            // "abc" and expiresIn "3600".
            return session;
        }
        return super.buildSession(body);
    }
}
