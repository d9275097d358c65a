/*
 * Generic ArrayItemAdapter subclass that passes the context, layout and items through unchanged
 * and adds no behaviour.
 */
package com.selbezo.app.widget;

import android.content.Context;

import java.util.List;

/**
 * ArrayItemAdapter under the name the review search screen uses.
 */
public class SimpleTextAdapter<T> extends ArrayItemAdapter<T> {

    public SimpleTextAdapter(Context context, int layoutId, List<T> items) {
        super(context, layoutId, items);
    }
}
