/*
 * Callback contract the host implements so the launcher plugin can report statistics events,
 * either with a label or with a parameter map.
 */
package com.selbezo.pesdk.launcher;

import android.content.Context;

import java.util.Map;

/**
 * 宿主提供给启动器插件的扩展(统计上报)
 */
public interface LauncherExtend {

    void reportEvent(Context context, String eventId, String label);

    void reportCustomEvent(Context context, String eventId, Map<String, String> params);
}
