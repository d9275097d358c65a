/*
 * Sends params as a form-urlencoded POST and returns the whole response body as UTF-8 text. Errors
 * from encoding, connecting or reading propagate to the caller.
 */
package com.yy.udbauth.log;

import com.selbezo.netapi.http.HttpEngine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单 POST，返回响应文本；地址经 HttpEngine.localize 指向本地服务器（设置了 mctools.server 时）
 */
class HttpLoader {
    static String postData(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs are joined with & in the map's iteration order, and both sides are URL-encoded.
        // For example, {a: "x y", b: "1"} becomes a=x+y&b=1.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpEngine.localize(url)).openConnection();
        try {
            // Ten seconds each to connect and to read; exceeding either throws.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For an error status HttpURLConnection throws here, so only successful replies are
            // returned.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // Runs on every path, including failures.
            conn.disconnect();
        }
    }
}
