/*
 * Three sort orders whose declaration order fixes their int codes: 0 is RELEVANCE, 1 is RECENT and
 * 2 is POPULAR.
 */
package com.norratia.android;

/**
 * Sort order of a video search; sent by name in the search body.
 */
public enum NorratiaSortModel {
    RELEVANCE, RECENT, POPULAR;

    /**
     * Maps the int kept in the "sort_model" extra; an unknown value gives RELEVANCE.
     */
    public static NorratiaSortModel fromInt(int value) {
        NorratiaSortModel[] values = values();
        // The bounds check keeps the array index valid; for example, 2 gives POPULAR, while -1 or
        // 3 give the default.
        return (value >= 0 && value < values.length) ? values[value] : RELEVANCE;
    }
}
