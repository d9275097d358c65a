/*
 * Value kinds a metadata entry can hold: text, whole or decimal number.
 */
package com.norratia.android.server.model.sdk.metadata;

public enum MetadataType {
    STRING, INTEGER, DOUBLE;
}
