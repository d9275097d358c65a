/*
 * Callback a list fires on touch; the host implements onTouched to react.
 */
package com.duowan.groundhog.mctools.activity.callback;

/**
 * 列表被触摸时通知宿主（资源管理页据此收起顶部菜单）。
 */
public interface TouchCallback {
    void onTouched();
}
