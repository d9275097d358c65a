/*
 * Adapter for search history keywords: it passes the context, row layout and keyword list to
 * ArrayItemAdapter and adds nothing.
 */
package com.selbezo.app.widget;

import android.content.Context;

import java.util.List;

/**
 * Search history list: one keyword a row, in a layout whose root is a TextView.
 */
public class SearchHistoryAdapter extends ArrayItemAdapter<String> {

    public SearchHistoryAdapter(Context context, int layoutId, List<String> keywords) {
        super(context, layoutId, keywords);
    }
}
