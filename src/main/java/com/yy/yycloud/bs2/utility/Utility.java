/*
 * Holds static helpers that throw IllegalArgumentException on null or empty arguments, copy a
 * string map, render a stack trace as text, join strings and make a random request id.
 */
package com.yy.yycloud.bs2.utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Utility {

    public static void rejectNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void rejectEmptyValue(String value, String message) {
        // A null value fails here with NullPointerException from length(), not with the given
        // message.
        if (value.length() == 0) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void rejectEmptyValue(Long value, String message) {
        // Unboxing a null Long throws NullPointerException before the comparison is made.
        if (value == 0) {
            throw new IllegalArgumentException(message);
        }
    }

    public static Map<String, String> copyMap(Map<String, String> from) {
        if (from == null) {
            return null;
        }
        // The copy is shallow and new, so changes to it leave the caller's map untouched, and a
        // null input passes through as null.
        return new HashMap<>(from);
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            t.printStackTrace(pw);
            return sw.toString();
        } finally {
            // Closing in finally releases the writer even if printing the trace throws.
            pw.close();
        }
    }

    public static String joinString(String separator, List<String> strList) {
        if (strList.isEmpty()) {
            return "";
        }
        String result = "";
        for (String str : strList) {
            // With separator "," and ["a","b"] this builds "a,b," and the trim below gives "a,b".
            result = result + str + separator;
        }
        // drop the trailing separator
        return result.substring(0, result.length() - separator.length());
    }

    public static String generateRequestId() {
        // Removing the minus sign leaves only decimal digits, so a value and its negation give the
        // same id, and each call creates its own Random.
        return String.valueOf(new Random().nextLong()).replace("-", "");
    }
}
