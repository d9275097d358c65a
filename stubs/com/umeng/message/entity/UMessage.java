// Stand-in for the Umeng push SDK (not served): parses a push message document.
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public String display_type;
    public String text;
    public String title;
    public String ticker;
    public String after_open;
    public String activity;
    public String url;
    public Map<String, String> extra;

    public UMessage(JSONObject json) {
        display_type = json.optString("display_type", null);
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            text = body.optString("text", null);
            title = body.optString("title", null);
            ticker = body.optString("ticker", null);
            after_open = body.optString("after_open", null);
            activity = body.optString("activity", null);
            url = body.optString("url", null);
        }
        JSONObject ext = json.optJSONObject("extra");
        if (ext != null) {
            extra = new HashMap<String, String>();
            for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, ext.optString(key));
            }
        }
    }
}
