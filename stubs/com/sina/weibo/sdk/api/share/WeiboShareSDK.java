// Stand-in for the Sina Weibo SDK (not served): no Weibo client, so nothing is registered and no share
// result ever arrives.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                // Never calls handler, unlike the SDK, which passes it the parsed response.
                return false;
            }
        };
    }
}
