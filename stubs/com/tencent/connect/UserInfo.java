// Stand-in for the QQ Connect open SDK (not served): QQ's user-info host can't be reached, so the
// request fails unless a test set Tencent.testUserInfo.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (Tencent.testUserInfo != null && token.isSessionValid()) {
            listener.onComplete(Tencent.testUserInfo);
        } else {
            listener.onError(new UiError(-1, "user info not available", null));
        }
    }
}
