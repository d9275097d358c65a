/*
 * Scroller that multiplies every startScroll duration by a factor the caller can set, which slows
 * or speeds up scrolling.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {

    private double durationScale = 1d;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double durationScale) {
        this.durationScale = durationScale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // A scale of 2.0 turns a 250 ms scroll into 500 ms; the cast drops any fraction.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }
}
