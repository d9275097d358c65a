/*
 * Immutable holder of one key, value and type string. The constructor stores the three arguments
 * as given, and the getters return them unchanged; neither the type nor the value is checked.
 */
package com.norratia.android;

/**
 * One metadata key/value pair a game attaches to its videos, sent with reserve and used as a
 * search filter. type is "STRING", "INTEGER" or "DOUBLE"; the value is always kept as text.
 */
public final class NorratiaMetadata {
    private String key;
    private String value;
    private String type;

    public NorratiaMetadata(String key, String value, String type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
