// Stand-in for the Sina Weibo SDK, obfuscated names (not served): f = WeiboParameters, a(key, value) = put;
// nothing is kept, as no request is ever sent.
package com.sina.weibo.sdk.net;

public class f {
    public void a(String key, String value) {
    }
}
