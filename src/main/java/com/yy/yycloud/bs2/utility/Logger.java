/*
 * Wraps a java.util.logging logger for one class and prefixes every message with a fixed tag and
 * that class's name. Each level method first checks the global on/off switch in ConfigLogging,
 * then compares the configured level's enum ordinal with its own, and only then formats the
 * message with String.format. Trace, debug and info all write at the underlying info level, while
 * warn writes at warning and error at severe. Instances come only from getLogger, since the
 * constructor is private.
 */
package com.yy.yycloud.bs2.utility;

import com.yy.yycloud.bs2.conf.ConfigLogging;

public class Logger {

    private static final String TAG = "BS2SDK";

    private java.util.logging.Logger logger;
    private String className;

    private Logger(java.util.logging.Logger logger, String className) {
        this.logger = logger;
        this.className = className;
    }

    private String prefix() {
        // For a class com.example.Foo this yields "[BS2SDK] [com.example.Foo]  ", with two
        // trailing spaces before the message text.
        return String.format("[%s] [%s]  ", TAG, className);
    }

    public static Logger getLogger(Class<?> clss) {
        return new Logger(java.util.logging.Logger.getLogger(clss.getName()), clss.getName());
    }

    public void trace(String format, Object... args) {
        if (!ConfigLogging.isLoggingOn()) {
            return;
        }

        // The message passes only when the configured level is declared no later than TRACE in
        // ConfigLogging.Level, so enum declaration order sets the severity ranking.
        if (ConfigLogging.getLevel().ordinal() > ConfigLogging.Level.TRACE.ordinal()) {
            return;
        }

        // Trace and debug also go out at info level, so the underlying logger's own filtering
        // cannot tell them apart from info.
        logger.info(prefix() + String.format(format, args));
    }


    public void debug(String format, Object... args) {
        if (!ConfigLogging.isLoggingOn()) {
            return;
        }

        if (ConfigLogging.getLevel().ordinal() > ConfigLogging.Level.DEBUG.ordinal()) {
            return;
        }
        logger.info(prefix() + String.format(format, args));
    }

    public void info(String format, Object... args) {
        if (!ConfigLogging.isLoggingOn()) {
            return;
        }

        if (ConfigLogging.getLevel().ordinal() > ConfigLogging.Level.INFO.ordinal()) {
            return;
        }

        logger.info(prefix() + String.format(format, args));
    }


    public void warn(String format, Object... args) {
        if (!ConfigLogging.isLoggingOn()) {
            return;
        }

        if (ConfigLogging.getLevel().ordinal() > ConfigLogging.Level.WARN.ordinal()) {
            return;
        }
        // Warn maps to the underlying warning level.
        logger.warning(prefix() + String.format(format, args));
    }

    public void error(String format, Object... args) {
        if (!ConfigLogging.isLoggingOn()) {
            return;
        }

        if (ConfigLogging.getLevel().ordinal() > ConfigLogging.Level.ERROR.ordinal()) {
            return;
        }

        // Error maps to severe, the highest level of the underlying logger.
        logger.severe(prefix() + String.format(format, args));
    }
}
