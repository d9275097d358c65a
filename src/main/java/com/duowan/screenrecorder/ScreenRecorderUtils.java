/*
 * Tells whether a device matches an entry of one of these lists by comparing brand, model and SDK
 * one part at a time. The lists shown are empty, so isDeviceListed always returns false for them.
 */
package com.duowan.screenrecorder;

/**
 * Device lists that choose the recorder (ScreenRecorderFactory). An entry is "brand/model/sdk";
 * "*" matches any value, case is ignored.
 */
public class ScreenRecorderUtils {
    /** Devices on which recording does not work. */
    public static final String[] blackList = {};
    /** Devices that use NorratiaScreenRecorder. */
    public static final String[] whiteListA = {};
    /** Devices that use ScreenRecorderC. */
    public static final String[] whiteListB = {};

    public static boolean isDeviceListed(String brand, String model, String sdk, String[] list) {
        for (String entry : list) {
            String[] p = entry.split("/");
            if (p.length == 3 && matches(p[0], brand) && matches(p[1], model) && matches(p[2], sdk)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(String pattern, String value) {
        return "*".equals(pattern) || pattern.equalsIgnoreCase(value);
    }
}
