/*
 * Outlets for request bytes to the server and event bytes to the UI, each with a uri.
 */
package com.yy.udbauth;

/**
 * 认证库的回调：要发给服务器的数据，和要交给界面的事件
 */
public interface IUdbAuthCallback {
    void sendReqToServer(int uri, byte[] data);

    void sendEventToUI(int uri, byte[] data);
}
