/*
 * Query parameter value type, encoded through UrlCodec and sortable.
 */
package com.norratia.web.request.model;

import com.norratia.web.request.utils.UrlCodec;

/**
 * One query parameter; sorted by name, then by value.
 */
public final class NameValuePair implements Comparable<NameValuePair> {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * "name=value", both encoded.
     */
    public String encode() {
        // Uses form encoding, so a space becomes '+'. A null name or value throws
        // IllegalArgumentException.
        return UrlCodec.encode(name) + "=" + UrlCodec.encode(value);
    }

    @Override
    public int compareTo(NameValuePair other) {
        int result = name.compareTo(other.name);
        // Ties on name fall back to value, so ("a","2") sorts after ("a","1").
        return result != 0 ? result : value.compareTo(other.value);
    }
}
