// Stand-in for the Umeng social SDK 4.x (not served): an SSO handler that authorizes nobody.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
