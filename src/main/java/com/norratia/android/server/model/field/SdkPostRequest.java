/*
 * Base class of the signed SDK POSTs: a subclass gives path and JSON text, and the constructor
 * sets URI, body and headers before signing.
 */
package com.norratia.android.server.model.field;

import app.media.util.MediaUtils;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Prepared and signed POST of a JSON body to the SDK API. The body is set before signing,
 * because the signature covers it.
 */
public class SdkPostRequest extends HttpPost {
    public SdkPostRequest(String path, String json) {
        setURI(URI.create(RequestPreparer.SDK_BASE + path));
        setEntity(new StringEntity(json, "UTF-8"));
        RequestPreparer.prepare(this);
        // Added after prepare, so it follows the common headers, yet still before signing.
        addHeader("content-type", "application/json");
        MediaUtils.signRequest(this);
    }
}
