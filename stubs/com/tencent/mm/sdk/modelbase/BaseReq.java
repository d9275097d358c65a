// Stand-in for the old WeChat SDK (not served): base of requests.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
