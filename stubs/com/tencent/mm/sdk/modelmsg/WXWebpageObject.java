// Stand-in for the old WeChat SDK (not served): web page payload.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
