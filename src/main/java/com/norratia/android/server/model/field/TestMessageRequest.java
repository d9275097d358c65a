/*
 * Builds an unsigned, unprepared POST: only the URI is localized, and a JSON body naming the
 * device, board and app is attached.
 */
package com.norratia.android.server.model.field;

import com.google.gson.JsonObject;
import com.norratia.android.Norratia;
import com.norratia.android.NorratiaConfig;
import com.selbezo.netapi.http.HttpEngine;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * The one-time test message of a device: POST https://data.service.example/v1/testmessage/ with
 * the device, board and app name.
 */
public final class TestMessageRequest extends HttpPost {
    public TestMessageRequest() {
        setURI(URI.create(HttpEngine.localize("https://data.service.example/v1/testmessage/")));
        addHeader("Content-Type", "application/json");
        // JsonObject escapes the values, so any characters in the device, board or app name keep
        // the JSON valid.
        JsonObject body = new JsonObject();
        body.addProperty("device", Norratia.getDevice());
        body.addProperty("board", Norratia.getBoard());
        body.addProperty("app_name", NorratiaConfig.getAppName());
        // Encoded as UTF-8 to match the JSON content type set above.
        setEntity(new StringEntity(body.toString(), "utf-8"));
    }
}
