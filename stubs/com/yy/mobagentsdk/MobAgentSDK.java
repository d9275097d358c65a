// Stand-in for the YY MobAgent transport SDK (not served, native): starts but never connects, so nothing is sent.
package com.yy.mobagentsdk;

import android.content.Context;

public class MobAgentSDK {
    private static final MobAgentSDK instance = new MobAgentSDK();

    public static MobAgentSDK getInstance() {
        return instance;
    }

    public void setLogger(IMobAgentLogger logger) {
    }

    public int init(Context context, String debugIp) {
        return 0;
    }

    public void watchRsp(IMobAgentRspHandler handler) {
    }

    /** Not connected: nothing is sent. */
    public int sendData(byte[] serviceName, byte[] data) {
        return -1;
    }

    public void destroy() {
    }
}
