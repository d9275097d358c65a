/*
 * Per-request result callback, typed to the event subclass that the request yields.
 */
package com.yy.udbloginsdk;

import com.yy.udbauth.AuthEvent;

/**
 * 单个请求的结果回调，在主线程执行
 */
public interface OnResultListener<T extends AuthEvent.AuthBaseEvent> {
    void onResult(T event);
}
