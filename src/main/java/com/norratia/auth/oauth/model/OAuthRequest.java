package com.norratia.auth.oauth.model;

import com.norratia.android.Norratia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to a sign-in service (token exchange or user info). The sign-in services are outside
 * this project and are never called: send() answers 401 with an empty body, so every sign-in and
 * refresh ends as "not signed in".
 */
public class OAuthRequest {
    private final HttpVerb verb;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> queryParameters = new LinkedHashMap<String, String>();
    private final Map<String, String> bodyParameters = new LinkedHashMap<String, String>();

    public OAuthRequest(HttpVerb verb, String url) {
        this.verb = verb;
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addQuerystringParameter(String name, String value) {
        queryParameters.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        bodyParameters.put(name, value);
    }

    public OAuthResponse send() {
        Norratia.NorratiaLog.info("OAuthRequest", verb + " " + url + ": sign-in service not available, not signed in");
        return new OAuthResponse(401, "");
    }
}
