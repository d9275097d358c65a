/*
 * Argument guards that throw IllegalArgumentException carrying the caller's message.
 */
package com.norratia.auth.oauth.util;

import java.util.regex.Pattern;

public final class Checks {
    private static final Pattern URL_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+");

    /**
     * Throws IllegalArgumentException with the message unless url is an absolute URL.
     */
    public static void checkValidUrl(String url, String message) {
        if (url == null || !URL_PATTERN.matcher(url).matches()) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Throws IllegalArgumentException with the message if string is null or only blanks.
     */
    public static void checkEmptyString(String string, String message) {
        // trim drops leading and trailing characters up to space, so "  \t" is rejected.
        if (string == null || string.trim().isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
