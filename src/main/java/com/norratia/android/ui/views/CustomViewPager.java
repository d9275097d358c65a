/*
 * ViewPager whose touch paging is off unless the allowPageSwipe attribute is true. While it is
 * off, both touch handlers return false, so the pager neither steals nor handles drags and touches
 * reach its children; pages can still be changed from code.
 */
package com.norratia.android.ui.views;

import android.support.v4.view.ViewPager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.media.util.MediaUtils;

public class CustomViewPager extends ViewPager
{
    /**
     * Stays false for views built from a Context alone, since only the attribute constructor reads
     * the flag.
     */
    private boolean allowSwipe = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] attrNames = MediaUtils.getStyleableArray("CustomViewPager");
        // An empty styleable array skips the attribute, so swiping stays off.
        if (attrNames.length > 0) {
            TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, attrNames, 0, 0);
            try {
                int pageAttrId = MediaUtils.getStyleableAttrId("CustomViewPager", "allowPageSwipe");
                allowSwipe = styledAttrs.getBoolean(pageAttrId, false);
            } finally {
                // Recycled in finally, even if reading the attribute throws.
                styledAttrs.recycle();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowSwipe ? super.onInterceptTouchEvent(ev) : false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return allowSwipe ? super.onTouchEvent(event) : false;
    }
}
