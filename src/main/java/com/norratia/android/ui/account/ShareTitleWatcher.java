/*
 * Copies the title field's text into fragment.video.title after every edit, keeping the video's
 * title in step with what is typed.
 */
package com.norratia.android.ui.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the typed title on the shown video, so it is saved with the screen.
 */
final class ShareTitleWatcher implements TextWatcher {
    private final ShareFragment fragment;

    ShareTitleWatcher(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.video != null) {
            // An emptied field stores null rather than an empty string. Nothing is stored while
            // the fragment has no video.
            fragment.video.title = s.length() > 0 ? s.toString() : null;
        }
    }
}
