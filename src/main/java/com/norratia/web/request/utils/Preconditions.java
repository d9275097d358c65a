/*
 * Null guard that fails with IllegalArgumentException rather than NullPointerException.
 */
package com.norratia.web.request.utils;

public final class Preconditions {
    /**
     * Throws IllegalArgumentException with the message when the object is null.
     */
    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
