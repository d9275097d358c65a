// Stand-in for the YY MobAgent transport SDK (not served): server data and connection events.
package com.yy.mobagentsdk;

public interface IMobAgentRspHandler {
    void handleResponse(byte[] data);

    void syncServerTime(int time);

    void notifyEvent(int event);
}
