// Stand-in for the Sina Weibo SDK, obfuscated names (not served): d = LogUtil, c(tag, msg) = error log.
package com.sina.weibo.sdk.b;

import android.util.Log;

public class d {
    public static void c(String tag, String msg) {
        Log.e(tag, msg);
    }
}
