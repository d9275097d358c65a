// Stand-in for Gson under obfuscated names (served as gson 2.10.1): h = JsonElement {i() isJsonObject,
// l() getAsJsonObject, c() getAsString, d() getAsDouble, f() getAsInt}.
package com.a.a;

import com.google.gson.JsonElement;

public class h {
    final JsonElement e;

    public h(JsonElement e) {
        this.e = e;
    }

    public boolean i() {
        return e.isJsonObject();
    }

    public j l() {
        return new j(e.getAsJsonObject());
    }

    public String c() {
        return e.getAsString();
    }

    public double d() {
        return e.getAsDouble();
    }

    public int f() {
        return e.getAsInt();
    }
}
