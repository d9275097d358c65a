// Stand-in for the Sina Weibo SDK (not served): no Weibo client and no authorization page, so every
// authorization is cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.duowan.groundhog.mctools.share.WeiboAuthListener;
import com.sina.weibo.sdk.auth.AuthInfo;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        // Cancels at once, opening no Weibo client or web login.
        listener.onCancel();
    }
}
