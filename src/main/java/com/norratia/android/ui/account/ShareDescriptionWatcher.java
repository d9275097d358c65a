/*
 * Caps the text of an editable field at MAX_LENGTH characters by cutting off whatever goes past
 * it.
 */
package com.norratia.android.ui.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Descriptions are cut at 5000 characters.
 */
final class ShareDescriptionWatcher implements TextWatcher {
    private static final int MAX_LENGTH = 5000;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The delete fires afterTextChanged again, which then stops because the length is exactly
        // 5000. Pasting up to 5003 characters deletes the last 3.
        if (s.length() > MAX_LENGTH) {
            s.delete(MAX_LENGTH, s.length());
        }
    }
}
