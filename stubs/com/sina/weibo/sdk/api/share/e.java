// Stand-in for the Sina Weibo SDK, obfuscated names (not served): e = IWeiboShareAPI {a() registerApp, a(Intent, handler) handleWeiboResponse}.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface e {
    boolean a();

    boolean a(Intent intent, d.a_2 handler);
}
