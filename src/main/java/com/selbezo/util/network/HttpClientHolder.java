/*
 * Holds one OkHttpClient whose interceptor may redirect every request, and offers a blocking GET
 * that returns the body as a string. The interceptor asks HttpEngine.serverOverride on each
 * request, so a change takes effect without rebuilding the client.
 */
package com.selbezo.util.network;

import android.content.Context;
import android.util.Log;

import com.selbezo.netapi.http.HttpEngine;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 全局共用的OkHttpClient, 各处通过 client.newBuilder() 派生自己的超时设置.
 * 设置了 mctools.server 时, 所有请求的 scheme/host/port 改为该地址, path 与 query 不变.
 */
public class HttpClientHolder {

    public static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Read per request; a null or unparseable value leaves the request untouched,
                    // because HttpUrl.parse returns null on bad input.
                    String server = HttpEngine.serverOverride();
                    HttpUrl base = server == null ? null : HttpUrl.parse(server);
                    if (base != null) {
                        HttpUrl url = request.url().newBuilder()
                                .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                        request = request.newBuilder().url(url).build();
                    }
                    return chain.proceed(request);
                }
            })
            .build();

    /**
     * GET请求, 返回响应内容; 失败返回null
     */
    public static String get(Context context, String url) {
        Response response = null;
        try {
            // Runs synchronously on the calling thread, so it must not be called on the Android
            // main thread.
            Request request = new Request.Builder().url(url).build();
            response = client.newCall(request).execute();
            // Non-2xx responses are logged and give null.
            if (!response.isSuccessful()) {
                Log.i("HttpClientHolder", "Unexpected code " + response);
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            Log.e("HttpClientHolder", "get error: " + e);
            return null;
        } finally {
            // Closing releases the connection; string() already consumed the body on success, and
            // this covers the error and early-return paths.
            if (response != null) {
                response.close();
            }
        }
    }
}
