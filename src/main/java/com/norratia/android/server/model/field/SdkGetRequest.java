/*
 * Base class of the signed SDK GETs: a subclass passes path and query, and the constructor sets
 * the full URI, prepares and signs, in that order.
 */
package com.norratia.android.server.model.field;

import app.media.util.MediaUtils;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

/**
 * Prepared and signed GET to the SDK API; path and query are below RequestPreparer.SDK_BASE.
 */
public class SdkGetRequest extends HttpGet {
    public SdkGetRequest(String pathAndQuery) {
        setURI(URI.create(RequestPreparer.SDK_BASE + pathAndQuery));
        RequestPreparer.prepare(this);
        // Signing comes last so it sees the final URI and all headers.
        MediaUtils.signRequest(this);
    }

    /**
     * Appends "name=value" (encoded) with '?' or '&'; a null value adds nothing.
     */
    static String query(String pathAndQuery, String name, String value) {
        if (value == null) {
            return pathAndQuery;
        }
        // Example: query("/a", "page", "x y") gives "/a?page=x%20y", while a path already holding
        // '?' gets '&' before the name.
        return pathAndQuery + (pathAndQuery.indexOf('?') < 0 ? '?' : '&') + name + "=" + android.net.Uri.encode(value);
    }
}
