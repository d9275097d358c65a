// Stand-in for the YY HdReport statistics SDK (not served): reports are dropped.
package com.yy.hdreportsdk.api;

import com.yy.hdreportsdk.defs.StatisConfig;
import com.yy.hdreportsdk.defs.StatisContent;
import com.yy.hdreportsdk.defs.interf.IHdReportApi;

public class HdReportMgr {
    public static void setLogOn(boolean on) {
    }

    public static IHdReportApi getHdReportApi(String appKey) {
        return new IHdReportApi() {
            private final StatisConfig config = new StatisConfig();

            @Override
            public StatisConfig getStatisConfig() {
                return config;
            }

            @Override
            public void init(StatisConfig c) {
            }

            @Override
            public void report(String act, StatisContent content) {
            }
        };
    }
}
