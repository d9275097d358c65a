/*
 * Touch listener that marks every event it receives as handled.
 */
package com.norratia.android.ui.helpers;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Takes every touch, so views under the loading overlay get none.
 */
final class ConsumeTouchListener implements View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event stops it from reaching the views underneath.
        return true;
    }
}
