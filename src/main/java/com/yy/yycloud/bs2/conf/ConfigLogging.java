/*
 * Global logging defaults: logging is on and the threshold is INFO.
 */
package com.yy.yycloud.bs2.conf;

/**
 * SDK logging switch and threshold; levels are declared from most to least verbose.
 */
public class ConfigLogging {
    /**
     * Ordinal order runs from TRACE up to ERROR, so a threshold comparison can use ordinals.
     */
    public enum Level {
        TRACE, DEBUG, INFO, WARN, ERROR
    }

    private static boolean loggingOn = true;
    private static Level level = Level.INFO;

    public static boolean isLoggingOn() { return loggingOn; }

    public static Level getLevel() { return level; }
}
