// Stand-in for the lzyzsd JsBridge library (not served): answers page calls that name no handler with an empty reply.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        // Replies empty; the library replies with a fixed non-empty text.
        if (function != null) {
            function.onCallBack("");
        }
    }
}
