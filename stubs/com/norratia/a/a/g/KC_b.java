// Stand-in for scribe-java OAuth under obfuscated names: KC_b = Preconditions, a(object, message) throws on null or an empty string.
package com.norratia.a.a.g;

public class KC_b {
    public static void a(Object object, String message) {
        if (object == null || (object instanceof String && ((String) object).trim().isEmpty())) {
            throw new IllegalArgumentException(message);
        }
    }
}
