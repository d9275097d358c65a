/*
 * Request that keeps the body as raw bytes, such as an image, and does not decode it.
 */
package com.belnevik.sdk.kpay.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * 返回体按原始字节交给回调的请求（如二维码图片）
 */
public class HttpRequest2 extends ApiRequest {
    public HttpRequest2(String url, String method, ApiCallback callback) {
        super(url, method, callback);
    }

    @Override
    protected Object parseResponse(InputStream result) throws IOException {
        return readAll(result);
    }
}
