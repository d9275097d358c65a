/*
 * Collapses a header view (R.id.top in the root layout) when the user drags the content upward,
 * and expands it again when the scroll reaches the top. A touch-down arms the gesture and looks
 * the header up. A move more than 10 px upward collapses the header to 0. A later overscroll at
 * the top with a collapsed header animates it back to the height given by setTopHeight, both
 * through HeightAnimator.
 */
package com.duowan.groundhog.mctools.activity.comment;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.duowan.groundhog.mctools.R;

public class DetailsScrollView extends ScrollView {
    private int startY;
    /**
     * armed and tracking are both set on touch-down and both cleared once either animation starts,
     * so one gesture triggers at most one of the two.
     */
    private boolean armed;
    private boolean tracking;
    private int topHeight;
    private RelativeLayout topView;

    public DetailsScrollView(Context context) {
        super(context);
    }

    public DetailsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (topView != null) {
            int height = topView.getHeight();
            // reached the top with the header collapsed: expand it again
            if (scrollY <= 0 && armed && height == 0) {
                HeightAnimator.expand(topView, topHeight);
                invalidate();
                armed = false;
                tracking = false;
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //noinspection NumericCastThatLosesPrecision
            startY = (int) ev.getY();
            if (topView == null) {
                topView = (RelativeLayout) getRootView().findViewById(R.id.top);
            }
            tracking = true;
            armed = true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // dragged upwards: collapse the header
            if (topView != null && tracking && ev.getY() < startY - 10) {
                HeightAnimator.collapse(topView, 0);
                tracking = false;
                armed = false;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Target of the expand animation; until this is called, topHeight is 0 and the header would
     * expand to height 0.
     */
    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    /**
     * Returning 0 stops the scroll view from scrolling on its own to bring a focused or resized
     * child on screen.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
