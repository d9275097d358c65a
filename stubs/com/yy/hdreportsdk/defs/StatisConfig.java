// Stand-in for the YY HdReport statistics SDK (not served): settings.
package com.yy.hdreportsdk.defs;

public class StatisConfig {
    private boolean openReportTimer = true;

    public void setOpenReportTimer(boolean open) {
        openReportTimer = open;
    }
}
