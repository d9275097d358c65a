/*
 * Connection status callback, where 1 means disconnected and 2 means connected.
 */
package com.yy.udbloginsdk;

/**
 * 连接状态变化：1 断开，2 已连接
 */
public interface OnConnectionChangedListener {
    void onChanged(int status);
}
