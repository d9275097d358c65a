/*
 * Holds a pending request together with its listener and, once it arrives, the event that answers
 * it. The wildcard listener type lets one holder serve any event subclass.
 */
package com.yy.udbloginsdk.handler;

import com.yy.udbauth.AuthEvent;
import com.yy.udbauth.AuthRequest;
import com.yy.udbloginsdk.OnResultListener;

/**
 * 一个等待结果的请求：请求、它的回调和收到的事件
 */
class InvokeInfo {
    AuthRequest.AuthBaseReq request;
    OnResultListener<?> listener;
    AuthEvent.AuthBaseEvent event;

    void setRequest(AuthRequest.AuthBaseReq request) {
        this.request = request;
    }

    void setListener(OnResultListener<?> listener) {
        this.listener = listener;
    }

    AuthEvent.AuthBaseEvent getEvent() {
        return event;
    }

    void setEvent(AuthEvent.AuthBaseEvent event) {
        this.event = event;
    }
}
