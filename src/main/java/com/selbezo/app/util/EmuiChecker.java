/*
 * Detects the ROM by looking for the property key below in build.prop, and caches a positive
 * result in romType. Only a positive answer is cached, so each negative check rereads build.prop,
 * and a read failure counts as not detected.
 */
package com.selbezo.app.util;

import java.io.IOException;

public class EmuiChecker {
    private static String romType;

    public static boolean isEmui() {
        try {
            if (romType != null && romType.equals("EMUI")) {
                return true;
            }
            String emuiVersion = BuildProp.getInstance().getProperty("ro.build.hw_emui_api_level", null);
            if (emuiVersion != null) {
                romType = "EMUI";
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
    }
}
