/*
 * Input filter that strips line breaks from inserted text and cuts the text to the room left under
 * MAX_LENGTH.
 */
package com.norratia.android.ui.input;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Video titles are one line of at most 100 characters: line breaks are dropped and typing stops
 * at the limit.
 */
public final class TitleInputFilter implements InputFilter {
    private static final int MAX_LENGTH = 100;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c != '\n' && c != '\r') {
                kept.append(c);
            }
        }
        // Room is the limit minus the text that stays. E.g. 98 characters with nothing selected
        // leaves 2, so typing "abc" inserts "ab".
        int room = MAX_LENGTH - (dest.length() - (dend - dstart));
        if (room <= 0) {
            // Returning an empty string rejects the whole insertion.
            return "";
        }
        if (kept.length() > room) {
            kept.setLength(room);
        }
        if (kept.length() == end - start) {
            // Null tells the framework to accept the source unchanged when nothing was dropped or
            // cut.
            return null;
        }
        return kept;
    }
}
