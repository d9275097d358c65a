/*
 * Stops page swiping while setLocked(true) is in effect: both touch methods refuse events.
 * Interception errors that ViewPager raises are caught, so a pinch inside a page does not end in
 * an exception.
 */
package com.selbezo.app.widget.ZoomSupportViewPager.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages: a locked pager does not swipe, and the pointer index errors that
 * ViewPager raises during multi-touch zooming are swallowed.
 */
public class HackyViewPager extends ViewPager {

    private boolean isLocked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isLocked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked pager refuses the event without passing it to ViewPager.
        return !isLocked && super.onTouchEvent(event);
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
}
