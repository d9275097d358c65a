/*
 * Logger2 that writes each message to Android logcat at the matching level, with the tag object's
 * toString() as the logcat tag.
 */
package com.dallevex.statistics.log;

import android.util.Log;

public class LogcatLogger implements Logger2 {

    public void debug(Object son, String format, Object... args) {
        // Only the format text reaches Log.d; args is not passed on. A null son throws
        // NullPointerException from toString().
        Log.d(son.toString(), format);
    }

    public void info(Object son, String format, Object... args) {
        Log.i(son.toString(), format);
    }

    public void warn(Object son, String format, Object... args) {
        Log.w(son.toString(), format);
    }

    public void error(Object son, String format, Object... args) {
        Log.e(son.toString(), format);
    }
}
