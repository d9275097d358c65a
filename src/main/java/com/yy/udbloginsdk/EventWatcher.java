/*
 * Observer for all auth events, called on the main thread according to its contract.
 */
package com.yy.udbloginsdk;

import com.yy.udbauth.AuthEvent;

/**
 * 认证事件的观察者，在主线程回调
 */
public interface EventWatcher {
    void onEvent(AuthEvent.AuthBaseEvent event);
}
