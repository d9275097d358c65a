/*
 * Read-only global flag; reporting is on by default.
 */
package com.yy.yycloud.bs2.conf;

/**
 * Whether transfer statistics are reported.
 */
public class ConfigStatistic {
    private static boolean reportOn = true;

    public static boolean isReportOn() { return reportOn; }
}
