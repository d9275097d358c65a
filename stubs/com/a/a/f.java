// Stand-in for Gson under obfuscated names (served as gson 2.10.1): f = JsonArray {a() size, a(int) get}.
package com.a.a;

import com.google.gson.JsonArray;

public class f extends h {
    private final JsonArray arr;

    f(JsonArray arr) {
        super(arr);
        this.arr = arr;
    }

    public int a() {
        return arr.size();
    }

    public h a(int i) {
        return new h(arr.get(i));
    }
}
