/*
 * Hides the soft keyboard from a field once it loses focus. A field gaining focus is left alone.
 */
package com.norratia.android.ui.account;

import android.view.View;

import app.media.util.MediaUtils;

/**
 * Closes the keyboard when a share text field loses focus.
 */
final class ShareTitleFocusListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            MediaUtils.hideKeyboard(v.getContext(), v);
        }
    }
}
