// Stand-in for OkHttp 2 under obfuscated names (served as okhttp 2.7.5): q = MediaType {static a(String) parse}.
package com.squareup.okhttp;

public class q {
    final MediaType type;

    private q(MediaType type) {
        this.type = type;
    }

    public static q a(String s) {
        return new q(MediaType.parse(s));
    }
}
