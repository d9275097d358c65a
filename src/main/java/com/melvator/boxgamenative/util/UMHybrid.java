/*
 * Parses analytics calls that a web page encodes in a URL and forwards them to MobclickAgent. One
 * process-wide instance holds the application context. execute removes the scheme, reads
 * functionName and arguments from the JSON, and maps onEvent and onPageStart onto the matching
 * agent calls.
 */
package com.melvator.boxgamenative.util;

import android.content.Context;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Forwards the page's analytics calls, sent as URLs
 * "umeng:{"functionName":"onEvent","arguments":[eventId, label or {attributes}]}", to MobclickAgent.
 * Other URLs are ignored.
 */
public class UMHybrid {
    private static UMHybrid sInstance;
    private final Context mContext;

    private UMHybrid(Context context) {
        // Keeps the application context so the singleton does not hold on to the first caller's
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized UMHybrid getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UMHybrid(context);
        }
        return sInstance;
    }

    public void execute(String url, WebView view) throws Exception {
        // A null or non-matching URL returns quietly. Malformed JSON or a missing key throws
        // JSONException to the caller.
        if (url == null || !url.startsWith("umeng:")) {
            return;
        }
        JSONObject call = new JSONObject(url.substring("umeng:".length()));
        JSONArray args = call.getJSONArray("arguments");
        String function = call.getString("functionName");
        if ("onEvent".equals(function)) {
            // The second argument picks the variant. An object becomes a key/value map, so
            // ["buy",{"item":"sword"}] sends item=sword. Any other value is sent as a label
            // string, and no second argument sends the bare event.
            Object extra = args.length() > 1 ? args.get(1) : null;
            if (extra instanceof JSONObject) {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject obj = (JSONObject) extra;
                for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                    String key = it.next();
                    map.put(key, obj.getString(key));
                }
                MobclickAgent.onEvent(mContext, args.getString(0), map);
            } else if (extra != null) {
                MobclickAgent.onEvent(mContext, args.getString(0), extra.toString());
            } else {
                MobclickAgent.onEvent(mContext, args.getString(0));
            }
        } else if ("onPageStart".equals(function)) {
            MobclickAgent.onPageStart(args.getString(0));
        }
    }
}
