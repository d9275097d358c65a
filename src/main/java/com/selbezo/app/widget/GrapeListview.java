/*
 * Makes a ListView measure to the summed height of all its rows, by swapping the parent's height
 * spec for an AT_MOST spec with a huge limit, so the outer list scrolls the rows instead of this
 * one.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that shows all its rows, for lists placed inside another list's header: it measures
 * itself at the height of all its rows.
 */
public class GrapeListview extends ListView {

    public GrapeListview(Context context) {
        super(context);
    }

    public GrapeListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrapeListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height makes the view lay out every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside a MeasureSpec's mode bits.
        // Only the height rule changes here.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
