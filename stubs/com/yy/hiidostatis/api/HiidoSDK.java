// Stand-in for the YY Hiido statistics SDK (not served): records nothing.
package com.yy.hiidostatis.api;

import com.yy.hiidostatis.defs.obj.Property;

public class HiidoSDK {
    private static final HiidoSDK instance = new HiidoSDK();

    public static HiidoSDK instance() {
        return instance;
    }

    public void reportTimesEvent(long uid, String eventId, String label) {
    }

    public void reportTimesEvent(long uid, String eventId, String label, Property property) {
    }
}
