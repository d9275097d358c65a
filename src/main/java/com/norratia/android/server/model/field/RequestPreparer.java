/*
 * Fills in what every SDK request shares, the possibly rewritten URI and the identifying headers,
 * and hands out the per-install device token kept in shared preferences. Callers set the full URI
 * before calling prepare, because its first step rewrites it, and sign only after it returns.
 */
package com.norratia.android.server.model.field;

import android.content.SharedPreferences;
import android.os.Build;

import com.norratia.android.Norratia;
import com.norratia.android.NorratiaConfig;
import com.norratia.android.share.NorratiaShareTarget;
import com.selbezo.netapi.http.HttpEngine;

import java.net.URI;
import java.util.UUID;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Common part of every SDK server request: the URI is pointed at the local server when the
 * mctools.server setting is on, and the headers the server checks (user agent, developer key,
 * device token and, when signed in, the user token) are added. Signing comes after this.
 */
public final class RequestPreparer {
    /**
     * Base of the SDK API; paths below it start with /sdk/v1.
     */
    public static final String SDK_BASE = "https://sdk.service.example";

    public static void prepare(HttpRequestBase request) {
        // Rewrites the URI already on the request, so it must run after setURI; a later setURI
        // would undo the redirection.
        request.setURI(URI.create(HttpEngine.localize(request.getURI().toString())));
        request.addHeader("user-agent", "Norratia Android " + Build.VERSION.RELEASE + " " + Build.MODEL);
        String developerKey = NorratiaConfig.getDeveloperKey();
        // A missing developer key or user token leaves its header out rather than sending an empty
        // value.
        if (developerKey != null) {
            request.addHeader("developer-key", developerKey);
        }
        request.addHeader("device-token", getDeviceToken());
        String userToken = NorratiaShareTarget.getAuthToken();
        if (userToken != null) {
            request.addHeader("user-token", userToken);
        }
    }

    /**
     * A random id made once per install and kept in the SDK preferences.
     */
    static synchronized String getDeviceToken() {
        SharedPreferences prefs = Norratia.getSharedPreferences();
        String token = prefs.getString("NorratiaDeviceToken", null);
        // The method is synchronized so two first requests on different threads cannot each create
        // and store a different token.
        if (token == null) {
            token = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the token for the next call.
            prefs.edit().putString("NorratiaDeviceToken", token).apply();
        }
        return token;
    }
}
