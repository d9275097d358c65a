/*
 * View whose click fires only when a press and its release are less than 50 px apart horizontally,
 * so a sideways swipe over it is not taken as a tap. The owner must pass touch events in through
 * handleTouch; the view's own touch handling never calls the listener.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 优化滑动时误触发单击事件的View
 */
public class OptimizedClickView extends View {
    /**
     * X of the last press; it is -1 until the first ACTION_DOWN.
     */
    float downX = -1;

    View.OnClickListener clickListener;

    public OptimizedClickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OptimizedClickView(Context context, AttributeSet set) {
        super(context, set);
    }

    public OptimizedClickView(Context context) {
        super(context);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Kept here instead of being passed to super, so View's built-in click handling has no
        // listener to call.
        this.clickListener = listener;
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Example: a press at x 100 and a release at 140 give 40 < 50 and count as a
                // click; a release at 160 gives 60 and does not. Vertical travel is not checked.
                if(Math.abs(event.getX() - downX) < 50 && clickListener != null) {
                    // 点击
                    clickListener.onClick(this);
                }
                break;
        }

    }



}
