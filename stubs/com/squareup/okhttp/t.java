// Stand-in for OkHttp 2 under obfuscated names (served as okhttp 2.7.5): t = RequestBody {static a(type, bytes) create}.
package com.squareup.okhttp;

public class t {
    final RequestBody body;

    private t(RequestBody body) {
        this.body = body;
    }

    public static t a(q type, byte[] content) {
        return new t(RequestBody.create(type.type, content));
    }
}
