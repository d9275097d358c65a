/*
 * HTTP request whose body is read in full and decoded as UTF-8 text.
 */
package com.belnevik.sdk.kpay.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 返回体按 UTF-8 文本交给回调的请求
 */
public class ApiRequest extends HttpAsyncTask {
    public ApiRequest(String url, String method, ApiCallback callback) {
        this.url = url;
        this.method = method;
        this.listener = callback;
    }

    /**
     * Reads in 4096-byte chunks until read returns -1, then closes the stream; an empty body gives
     * an empty array.
     */
    static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = input.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        input.close();
        return out.toByteArray();
    }

    @Override
    protected Object parseResponse(InputStream result) throws IOException {
        // UTF-8 is fixed, whatever charset the response declares.
        return new String(readAll(result), "UTF-8");
    }
}
