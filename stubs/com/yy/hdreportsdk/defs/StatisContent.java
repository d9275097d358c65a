// Stand-in for the YY HdReport statistics SDK (not served): one report's key/value content, kept
// nowhere (nothing is reported).
package com.yy.hdreportsdk.defs;

public class StatisContent {
    public void put(String key, String value) {
    }

    public void put(String key, int value) {
    }
}
