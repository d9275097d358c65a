// Stand-in for the Sina Weibo SDK, obfuscated names (not served): d = RequestListener.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface d {
    void a(WeiboException e);
}
