/*
 * Builds a URL rewritten by HttpEngine.localize when the object is created; body() then opens a
 * fresh HttpURLConnection with 30-second connect and read timeouts and reads the whole response as
 * UTF-8. Each call to body() repeats the request.
 */
package com.selbezo.util.network;

import com.selbezo.netapi.http.HttpEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HttpURLConnection GET 请求: HttpRequest.get(url).body()
 */
public class HttpRequest {
    private final String url;

    private HttpRequest(CharSequence url) {
        // Rewriting happens once here, so later results of localize don't affect this instance.
        this.url = HttpEngine.localize(url.toString());
    }

    public static HttpRequest get(CharSequence url) {
        return new HttpRequest(url);
    }

    /**
     * 读取响应内容(UTF-8); 出错返回null
     */
    public String body() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // getInputStream throws for 4xx and 5xx responses, which lands in the catch and
            // returns null, so error bodies are never read.
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            is.close();
            // Decodes all bytes at once as UTF-8, so a multi-byte character split across reads
            // stays intact.
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs on every path, success or failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
