// Stand-in for the YY HdReport statistics SDK (not served): report API.
package com.yy.hdreportsdk.defs.interf;

import com.yy.hdreportsdk.defs.StatisConfig;
import com.yy.hdreportsdk.defs.StatisContent;

public interface IHdReportApi {
    StatisConfig getStatisConfig();

    void init(StatisConfig config);

    void report(String act, StatisContent content);
}
