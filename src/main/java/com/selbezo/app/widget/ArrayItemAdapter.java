/*
 * Thin subclass of ArrayAdapter with the three-argument constructor; all behaviour, including each
 * item's text from toString, comes from ArrayAdapter.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter showing each item's text in a layout whose root is a TextView; it wraps the caller's
 * list, so changes to the list need only notifyDataSetChanged.
 */
public class ArrayItemAdapter<T> extends ArrayAdapter<T> {

    public ArrayItemAdapter(Context context, int layoutId, List<T> items) {
        super(context, layoutId, items);
    }
}
