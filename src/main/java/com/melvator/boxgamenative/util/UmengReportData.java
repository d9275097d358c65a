/*
 * Sends one analytics event to two services at once, MobclickAgent and HiidoSDK, with the same
 * event id and parameters. Each method builds a string map for MobclickAgent and a matching
 * Property for HiidoSDK. When there is nothing to attach, each falls back to the calls that take
 * no parameters. Each body sits in a catch that prints any Exception, so such failures do not
 * reach the caller.
 */
package com.melvator.boxgamenative.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import java.util.HashMap;
import java.util.Map;

public class UmengReportData {

    // "eventId/param" is split at the first '/'; the part after it is sent as parm1
    public static void onEvent(Context context, String index, String type) {
        try {
            // A null index throws here, and the catch swallows it, so nothing is reported.
            if (index.contains("/")) {
                // For example, "level/3" gives event id "level" with parm1 "3", and "level/" gives
                // "level" with no parm1. "a/b/c" splits at the first slash, so "b/c" becomes the
                // parameter.
                String index1 = index.substring(0, index.indexOf("/"));
                String index2 = index.substring(index.indexOf("/") + 1);
                Map<String, String> map = new HashMap<>();
                if (index2 != null && !index2.equals("")) {
                    map.put("parm1", index2);
                }
                if (type != null && !type.equals("")) {
                    map.put("parm2", type);
                }
                MobclickAgent.onEvent(context, index1, map);
                Property properties = new Property();
                if (index2 != null && !index2.equals("")) {
                    properties.putString("parm1", index2);
                }
                if (type != null && !type.equals("")) {
                    properties.putString("parm2", type);
                }
                // Besides the properties, HiidoSDK also gets the text after the slash as its third
                // argument, even when that text is empty.
                HiidoSDK.instance().reportTimesEvent(0L, index1, index2, properties);
            } else {
                MobclickAgent.onEvent(context, index);
                // Without a slash, the type argument is not sent at all.
                HiidoSDK.instance().reportTimesEvent(0L, index,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onCustomEvent(Context context, String index, Map<String, String> type) {
        try {
            // A null or empty map is sent as a plain event, the same as passing no parameters.
            if (type != null && type.size() > 0) {
                MobclickAgent.onEvent(context, index, type);
                Property properties = new Property();
                for (String key : type.keySet()) {
                    properties.putString(key, type.get(key));
                }
                // Each map entry is copied into the Property, so both services receive the same
                // key-value pairs.
                HiidoSDK.instance().reportTimesEvent(0L, index, null, properties);
            } else {
                MobclickAgent.onEvent(context, index);
                HiidoSDK.instance().reportTimesEvent(0L, index,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onCustomEvent(Context context, String index, String key, String value) {
        try {
            // The pair is attached only when both key and value are non-null, and otherwise the
            // event is sent bare. Empty strings are still attached here, unlike in onEvent.
            if (key != null && value != null) {
                Map<String, String> map = new HashMap<>();
                map.put(key, value);
                MobclickAgent.onEvent(context, index, map);
                Property properties = new Property();
                properties.putString(key, value);
                HiidoSDK.instance().reportTimesEvent(0L, index, null, properties);
            } else {
                MobclickAgent.onEvent(context, index);
                HiidoSDK.instance().reportTimesEvent(0L, index,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
