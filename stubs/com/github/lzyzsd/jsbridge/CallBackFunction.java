// Stand-in for the lzyzsd JsBridge library (not served): reply callback.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
