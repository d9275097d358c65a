/*
 * Scans KnownDevice.values() linearly, comparing both sides after normalize. The first constant in
 * declaration order whose normalized name matches is returned.
 */
package com.norratia.android.devicewhitelist;

import java.util.Locale;

/**
 * Finds the KnownDevice of a reported model. Case, spaces, dashes and underscores are ignored on
 * both sides, so "SH-02E" finds sh02e and "Nexus 5" finds nexus5. Unknown models give null.
 */
final class DeviceModelLookup {
    static KnownDevice find(String device) {
        if (device == null) {
            return null;
        }
        String wanted = normalize(device);
        for (KnownDevice known : KnownDevice.values()) {
            if (normalize(known.name()).equals(wanted)) {
                return known;
            }
        }
        return null;
    }

    private static String normalize(String name) {
        // Strips whitespace, underscores and dashes, then lowercases with a fixed English locale
        // so the result does not depend on the device language. For example, fjt21_jp_kdi becomes
        // fjt21jpkdi.
        return name.replaceAll("[\\s_\\-]", "").toLowerCase(Locale.ENGLISH);
    }
}
