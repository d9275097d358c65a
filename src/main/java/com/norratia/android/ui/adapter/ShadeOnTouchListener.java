package com.norratia.android.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shades the view's background while it is pressed and clears the shade upon release.
 */

public final class ShadeOnTouchListener implements View.OnTouchListener {
	
    private int shadeColor = 0xffdddddd;
        
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch (View v, MotionEvent ev) {
	    // Nothing to shade without a background drawable.
	    Drawable background = v.getBackground();
	    if (background == null) {
	        return false;
	    }
        float x = ev.getX(), y = ev.getY();
        // Touch has moved outside view
        if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()) {
            background.clearColorFilter();
            return false;
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) { // touch released or cancelled, restore background
            background.clearColorFilter();
            return false;
        }
        // MULTIPLY darkens each background channel by the light gray shade. The filter stays on
        // the drawable until it is cleared.
        background.setColorFilter(shadeColor, PorterDuff.Mode.MULTIPLY);
        // Returning false lets the view still receive clicks.
        return false;
    }
}
