/*
 * Colours a view's background with the pressed colour while a touch is down inside it, and
 * restores the rest colour on release, on cancel, or once the pointer leaves the view's bounds. It
 * always returns false, so the view's own touch and click handling still receives every event.
 */
package com.norratia.android.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public final class HighlightOnTouchListener implements
		View.OnTouchListener {
	
    private int restColor = Color.WHITE;
    private int pressedColor = Color.GRAY;
    
    public HighlightOnTouchListener() { }
    
    public HighlightOnTouchListener(int restColor, int pressedColor) {
        this.restColor = restColor;
        this.pressedColor = pressedColor;
    }
    
    private void resetBackground (View v) {
        v.setBackgroundColor(restColor);
    }
    
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch (View v, MotionEvent ev) {
        // Event coordinates are relative to the view, so x = -5 or x greater than the width counts
        // as outside.
        float x = ev.getX(), y = ev.getY();
        // Touch has moved outside view
        if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()) {
            resetBackground(v);
            return false;
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) { // touch released or cancelled, restore background
            resetBackground(v);
            return false;
        }
        // Any other action inside the bounds, such as down or move, paints the pressed colour.
        v.setBackgroundColor(pressedColor);
        return false;
    }
}
