// Stand-in for the Sina Weibo SDK (not served): share result.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
