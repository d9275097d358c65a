package com.norratia.android.ui.adapter;

import app.media.util.MediaUtils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Shifts the given view vertically when the window's visible height changes, e.g. when the soft keyboard opens.
 */
public final class KeyboardAdjustListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	// The view that gets shifted
	private View contentView;
	// Used to store the last screen height, so we can decide if the logical screen size has changed
	private int lastVisibleHeight;
	
	/**
	 * Stays null until a layout pass gives the view parameters. Until then no shift is done.
	 */
	private Object layoutParams;
	
	public KeyboardAdjustListener(View contentView) {
		this.contentView = contentView;
		// The baseline is the height at construction, so the first callback only acts if the
		// height has changed since then.
		lastVisibleHeight = computeVisibleHeight();
	}
	
	private int computeVisibleHeight() {
	    Rect r = new Rect();
	    contentView.getWindowVisibleDisplayFrame(r);
	    return (r.bottom - r.top);
	}
	
    @Override
	public final void onGlobalLayout() {
    	if (layoutParams == null) {
    		layoutParams = contentView.getLayoutParams();
    	}
        if (layoutParams != null) {
        	int visibleHeight = computeVisibleHeight();
        	// Acting only on changes keeps every layout pass from re-applying the translation.
        	if (visibleHeight != lastVisibleHeight) {
        		int viewHeight = contentView.getRootView().getHeight();
        		View main = contentView.getRootView().findViewById(MediaUtils.getResourceId("id", "norratia_main"));
        		if (main != null) {
        			int mainBottom = main.getBottom();
        			// diff is the part of the root hidden by the keyboard or system bars. E.g.
        			// root 1920, visible 1100, main bottom 1800: diff 820, shift -820+120 = -700.
        			int diff = viewHeight - visibleHeight;
        			if (diff > 0) {
        				contentView.setTranslationY(-diff + viewHeight - mainBottom);
        			} else {
        				contentView.setTranslationY(-diff);
        			}
        			// Not updated when the main view is missing, so a later pass tries again.
        			lastVisibleHeight = visibleHeight;
        		}
        	}
        }
    }
}
