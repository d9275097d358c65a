/*
 * Wraps URLEncoder and URLDecoder with UTF-8 fixed, rejecting null input before calling them.
 */
package com.norratia.web.request.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * UTF-8 form encoding of query names and values.
 */
public final class UrlCodec {
    public static String encode(String plain) {
        Preconditions.checkNotNull(plain, "Cannot encode null object");
        try {
            // Plain form encoding: a space becomes '+' and '*' is kept, unlike UrlEncoder.
            return URLEncoder.encode(plain, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String encoded) {
        Preconditions.checkNotNull(encoded, "Cannot decode null object");
        try {
            // '+' decodes to a space; a malformed % escape makes URLDecoder throw
            // IllegalArgumentException.
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
