/*
 * Turns a token endpoint's JSON reply into an AuthSession, and answers null for anything it cannot
 * use. Provider subclasses override buildSession for other reply formats and hand the remaining
 * bodies back to it.
 */
package com.norratia.auth.oauth.extract;

import com.norratia.auth.oauth.model.AuthSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the session out of a token endpoint's reply. The OAuth 2 services answer JSON with
 * access_token, refresh_token and expires_in; an empty or unreadable body gives null.
 */
public abstract class OAuthApi {
    public AuthSession buildSession(String body) {
        if (body == null || body.length() == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            // A JSON reply without access_token, such as an error object, also gives null.
            if (!json.has("access_token")) {
                return null;
            }
            // OAuth 2 has no token secret, so it is left empty.
            AuthSession session = new AuthSession(json.getString("access_token"), "");
            if (json.has("refresh_token")) {
                session.setRefreshToken(json.getString("refresh_token"));
            }
            if (json.has("expires_in")) {
                session.setExpiresIn(json.getString("expires_in"));
            }
            return session;
        } catch (JSONException e) {
            return null;
        }
    }
}
