// Stand-in for the Sina Weibo SDK, obfuscated names (not served): f = WeiboParameters, a(key, value) = put.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class f {
    final Map<String, String> params = new LinkedHashMap<String, String>();

    public void a(String key, String value) {
        params.put(key, value);
    }
}
