/*
 * Static facade that forwards every debug, info, warn and error call to one shared Logger2, which
 * is a LogcatLogger from class load; callers pass a tag object, a format string and arguments.
 */
package com.dallevex.statistics.log;

public class LogHelper2 {
    private static Logger2 logger = new LogcatLogger();

    public static void debug(Object son, String format, Object... args) {
        logger.debug(son, format, args);
    }

    public static void info(Object son, String format, Object... args) {
        logger.info(son, format, args);
    }

    public static void warn(Object son, String format, Object... args) {
        logger.warn(son, format, args);
    }

    public static void error(Object son, String format, Object... args) {
        logger.error(son, format, args);
    }

}
