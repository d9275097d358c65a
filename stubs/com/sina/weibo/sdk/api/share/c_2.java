// Stand-in for the Sina Weibo SDK, obfuscated names (not served): c_2 = BaseResponse, b = errCode.
package com.sina.weibo.sdk.api.share;

public class c_2 {
    public int b;
}
