/*
 * Wraps android.util.Log so that any object can serve as the tag and messages go through
 * String.format only when arguments are given.
 */
package com.yy.udbauth.log;

import android.util.Log;

/**
 * 日志：tag 为字符串时直接用，否则用对象的类名；消息按 String.format 格式化
 */
public class ALog {
    /**
     * A String is used as is, null becomes "udbauth", and anything else gives its simple class
     * name. For example, a DBLogManager instance gives "DBLogManager".
     */
    private static String tag(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        return tag == null ? "udbauth" : tag.getClass().getSimpleName();
    }

    /**
     * With no arguments the text is returned untouched, so a literal % cannot throw. A format that
     * does not fit its arguments falls back to the raw text.
     */
    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }

    public static void v(Object tag, String format, Object... args) {
        Log.v(tag(tag), format(format, args));
    }

    public static void d(Object tag, String format, Object... args) {
        Log.d(tag(tag), format(format, args));
    }

    public static void i(Object tag, String format, Object... args) {
        Log.i(tag(tag), format(format, args));
    }

    public static void w(Object tag, String format, Object... args) {
        Log.w(tag(tag), format(format, args));
    }

    public static void e(Object tag, String format, Object... args) {
        Log.e(tag(tag), format(format, args));
    }

    public static void e(Object tag, Throwable t) {
        Log.e(tag(tag), String.valueOf(t.getMessage()), t);
    }
}
