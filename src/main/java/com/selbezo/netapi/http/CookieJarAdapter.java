/*
 * Bridges OkHttp's cookie callbacks to a java.net.CookieHandler. Cookies from a response are
 * turned back into Set-Cookie header strings and handed to put. On each request, get is asked for
 * headers, and any Cookie header is split into name=value pairs and parsed back into OkHttp
 * cookies. The handler passed to the constructor holds all cookie state; this adapter keeps none.
 */
package com.selbezo.netapi.http;

import java.io.IOException;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 把 java.net.CookieHandler(CookieManager) 接到 OkHttp 的 CookieJar 上,
 * 响应里的 Set-Cookie 存进 CookieManager, 请求时再从中取出.
 */
public class CookieJarAdapter implements CookieJar {
    private final CookieHandler cookieHandler;

    public CookieJarAdapter(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each cookie's toString gives a Set-Cookie style string, so the handler sees the same
        // format it would get from a real response header.
        List<String> values = new ArrayList<String>();
        for (Cookie cookie : cookies) {
            values.add(cookie.toString());
        }
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        headers.put("Set-Cookie", values);
        try {
            // An I/O failure is only printed; those cookies are then not stored and the response
            // carries on.
            cookieHandler.put(url.uri(), headers);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        Map<String, List<String>> headers;
        try {
            // An empty request-header map is passed, so the handler chooses cookies from the URI
            // alone; on failure the request goes out with no cookies.
            headers = cookieHandler.get(url.uri(), Collections.<String, List<String>>emptyMap());
        } catch (IOException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (!"Cookie".equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            for (String header : entry.getValue()) {
                // A Cookie header packs several pairs separated by ";", e.g. "a=1; b=2" gives
                // "a=1" and "b=2", and each is parsed alone against the request URL.
                for (String pair : header.split(";")) {
                    Cookie cookie = Cookie.parse(url, pair.trim());
                    // Cookie.parse yields null for text it cannot read; such pairs are dropped
                    // rather than failing the request.
                    if (cookie != null) {
                        cookies.add(cookie);
                    }
                }
            }
        }
        return cookies;
    }
}
