// Stand-in for the Sina Weibo SDK, obfuscated names (not served): h.a = createWeiboAPI; no Weibo client,
// so nothing is registered and no share result ever arrives.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class h {
    public static e a(Context context, String appKey) {
        return new e() {
            @Override
            public boolean a() {
                return false;
            }

            @Override
            public boolean a(Intent intent, d.a_2 handler) {
                // Never calls handler, unlike the SDK, which passes it the parsed response.
                return false;
            }
        };
    }
}
