/*
 * OAuth percent-encoding built on URLEncoder's UTF-8 form encoding.
 */
package com.norratia.auth.oauth.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encoding as OAuth wants it: spaces as %20, '*' as %2A and '~' kept.
 */
public final class UrlEncoder {
    public static String encode(String plain) {
        // A null value encodes as empty.
        if (plain == null) {
            return "";
        }
        try {
            // For example "a b*~": URLEncoder gives "a+b*%7E", and the replacements turn it into
            // "a%20b%2A~".
            return URLEncoder.encode(plain, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
