/*
 * Turns a Weibo authorization result into an Oauth2AccessToken held in a field. When the parsed
 * session is not valid, onComplete logs only whether the Bundle carried a "code" value. The
 * failure and cancel callbacks do nothing.
 */
package com.duowan.groundhog.mctools.share;

import android.os.Bundle;

import com.selbezo.util.Logger2;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.duowan.groundhog.mctools.share.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博认证授权回调类。
 */
public class AuthListener implements WeiboAuthListener {
    private Oauth2AccessToken accessToken;

    private final String logTag = "AuthListener";
    /**
     * 授权完成的callback
     */
    @Override
    public void onComplete(Bundle values) {
        // 从 Bundle 中解析 token
        accessToken = Oauth2AccessToken.parseAccessToken(values);
        if (!accessToken.isSessionValid()) {
            // 授权无效时只记录是否返回了 code
            String code = values.getString("code");
            Logger2.log(logTag, "AuthListener code received=" + (code != null));

        }

    }

    /**
     * 授权失败的callback
     */
    @Override
    public void onWeiboException(WeiboException e) {
    }

    /**
     * 授权取消的callback
     */
    @Override
    public void onCancel() {
    }
}
