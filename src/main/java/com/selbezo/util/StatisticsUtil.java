/*
 * Sends each event to Umeng's MobclickAgent and to a second StatisticsAgent, choosing the Umeng
 * overload by the runtime type of extra. Exceptions are logged and dropped, so reporting problems
 * don't reach callers.
 */
package com.selbezo.util;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件上报(友盟, 及自己的统计服务器). 第三个参数可为标签(String)或属性表(Map), 四个参数时为单个属性 key=value.
 */
public class StatisticsUtil {
    private static final String TAG = "StatisticsUtil";

    public static void onEvent(Context context, String eventId) {
        // Delegates with no extra, which reaches the plain Umeng call.
        onEvent(context, eventId, (Object) null);
    }

    @SuppressWarnings("unchecked")
    public static void onEvent(Context context, String eventId, Object extra) {
        // A null context or event id drops the event silently.
        if (context == null || eventId == null) {
            return;
        }
        try {
            // A Map is passed on unchecked as Map<String, String>; any other non-null object is
            // sent as its string form.
            if (extra instanceof Map) {
                MobclickAgent.onEvent(context, eventId, (Map<String, String>) extra);
            } else if (extra != null) {
                MobclickAgent.onEvent(context, eventId, String.valueOf(extra));
            } else {
                MobclickAgent.onEvent(context, eventId);
            }
            // The second agent always receives the original extra, whether it is a map, another
            // object or null.
            com.dallevex.statistics.StatisticsAgent.onEvent(eventId, extra);
        } catch (Exception e) {
            Log.e(TAG, "onEvent error: " + e);
        }
    }

    /**
     * Builds a one-entry map; a null value becomes the empty string, and a null key sends an empty
     * map.
     */
    public static void onEvent(Context context, String eventId, String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        if (key != null) {
            map.put(key, value == null ? "" : value);
        }
        onEvent(context, eventId, map);
    }

    /**
     * 错误事件, 同时写日志
     */
    public static void reportError(Context context, String eventId, String msg) {
        // Logs at warn level before reporting, so the message reaches logcat even if reporting
        // fails.
        Log.w(TAG, eventId + ": " + msg);
        onEvent(context, eventId, msg);
    }
}
