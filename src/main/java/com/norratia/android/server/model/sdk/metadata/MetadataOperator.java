/*
 * The six comparisons a filter can apply to a metadata value.
 */
package com.norratia.android.server.model.sdk.metadata;

/**
 * Comparison of a metadata filter: equal, not equal, less/greater (or equal).
 */
public enum MetadataOperator {
    EQ, NE, LT, LTE, GT, GTE;
}
