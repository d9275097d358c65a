// Stand-in for the Sina Weibo SDK, obfuscated names (not served): a_2 = AsyncWeiboRunner; Weibo's API
// hosts can't be reached, so every request fails on a background thread.
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

public class a_2 {
    public a_2(Context context) {
    }

    public void a(final String url, f params, final String httpMethod, final d listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.a(new WeiboException("Weibo API not available: " + httpMethod + " " + url));
            }
        }).start();
    }
}
