/*
 * Builds a plain GET that reports device, board and API level as query parameters.
 */
package com.norratia.android.server.model.field;

import com.norratia.android.Norratia;
import com.selbezo.netapi.http.HttpEngine;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

/**
 * Asks the data service whether this device's codec info is wanted:
 * GET https://data.service.example/v1/codecquery/?device=...&board=...
 * Like the other data-service calls it is neither prepared nor signed.
 */
public final class CodecQueryRequest extends HttpGet {
    public CodecQueryRequest() {
        // Device and board are encoded because they are free text; the SDK level is an integer and
        // needs no encoding.
        String url = "https://data.service.example/v1/codecquery/?device=" + android.net.Uri.encode(Norratia.getDevice())
                + "&board=" + android.net.Uri.encode(Norratia.getBoard())
                + "&sdk=" + android.os.Build.VERSION.SDK_INT;
        // The URL passes through the same HttpEngine.localize step as prepared requests, so the
        // local-server setting applies here too.
        setURI(URI.create(HttpEngine.localize(url)));
        addHeader("Content-Type", "application/json");
    }
}
