/*
 * Contract for four-level logging, where each call takes a tag object, a format string and its
 * arguments.
 */
package com.dallevex.statistics.log;

public interface Logger2 {
    void debug(Object son, String format, Object... args);

    void info(Object son, String format, Object... args);

    void warn(Object son, String format, Object... args);

    void error(Object son, String format, Object... args);
}
