/*
 * Listens for touches on a share screen view. On each press it takes focus off the title and
 * description fields and hides the keyboard.
 */
package com.norratia.android.ui.account;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import app.media.util.MediaUtils;

/**
 * A touch outside the text fields closes the keyboard; the touch itself goes on.
 */
final class ShareTouchInterceptorListener implements View.OnTouchListener {
    private final ShareFragment fragment;

    ShareTouchInterceptorListener(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the initial press counts, not moves or lifts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.titleField.clearFocus();
            fragment.descriptionField.clearFocus();
            MediaUtils.hideKeyboard(v.getContext(), v);
        }
        // Returning false leaves the touch unconsumed, so the touched view still handles it.
        return false;
    }
}
