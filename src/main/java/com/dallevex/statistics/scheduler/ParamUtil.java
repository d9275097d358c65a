/*
 * String helpers for report parameters: an emptiness test, null to empty, and uuid formatting.
 */
package com.dallevex.statistics.scheduler;

import java.util.UUID;

public class ParamUtil {

    public static boolean isEmpty(String s) {
        // Only null and zero length count as empty; a blank "  " does not.
        return s == null || s.length() == 0;
    }

    /**
     * null becomes "", so every reported value is a string.
     */
    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    /**
     * The 32 hex digits of the uuid, without dashes.
     */
    public static String formatUuid(UUID uuid) {
        // A null uuid throws here.
        return uuid.toString().replace("-", "");
    }
}
