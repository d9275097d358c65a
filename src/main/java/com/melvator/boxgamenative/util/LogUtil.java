/*
 * Writes debug and error lines to logcat under one fixed tag.
 */
package com.melvator.boxgamenative.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "boxgamenative";

    public static void LOGD(String msg) {
        Log.d(TAG, msg);
    }

    public static void LOGE(String msg) {
        Log.e(TAG, msg);
    }
}
