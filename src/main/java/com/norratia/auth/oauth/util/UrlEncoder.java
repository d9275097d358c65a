package com.norratia.auth.oauth.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Percent-encoding as OAuth wants it: spaces as %20, '*' as %2A and '~' kept; decoding as URL form
 * decoding in UTF-8.
 */
public final class UrlEncoder {
    public static String encode(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            return URLEncoder.encode(plain, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
