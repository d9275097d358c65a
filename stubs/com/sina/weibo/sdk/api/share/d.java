// Stand-in for the Sina Weibo SDK, obfuscated names (not served): d = IWeiboHandler, d.a_2 = Response {a(result)}.
package com.sina.weibo.sdk.api.share;

public interface d {
    interface a_2 {
        void a(c_2 response);
    }
}
