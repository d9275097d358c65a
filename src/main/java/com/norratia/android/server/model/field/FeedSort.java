/*
 * Selects between the two kinds of feed a caller can request.
 */
package com.norratia.android.server.model.field;

/**
 * RECENT reads the game feed by upload time; CUSTOM reads a feed by its FeedInfoModel id.
 */
public enum FeedSort {
    RECENT, CUSTOM;
}
