// Stand-in for the YY HdReport statistics SDK (not served): settings, kept nowhere (nothing is reported).
package com.yy.hdreportsdk.defs;

public class StatisConfig {
    public void setOpenReportTimer(boolean open) {
    }
}
