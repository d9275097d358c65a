// Stand-in for the Sina Weibo SDK (not served): the app key, redirect url and scope of an authorization.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    /**
     * Drops every argument; the SDK's AuthInfo keeps them for authorization.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
