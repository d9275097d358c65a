// Stand-in for the old WeChat SDK (libammsdk, not served): no WeChat client; requests are not sent and
// any incoming intent is answered "user cancelled", unless a test sets testAuthCode (never set by app code).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    /** Test hook: when set, handleIntent answers a successful sign-in with this code. */
    public static String testAuthCode;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                SendAuth.Resp resp = new SendAuth.Resp();
                if (testAuthCode != null) {
                    resp.errCode = BaseResp.ErrCode.ERR_OK;
                    resp.code = testAuthCode;
                } else {
                    resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                }
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
