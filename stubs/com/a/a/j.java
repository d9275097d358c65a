// Stand-in for Gson under obfuscated names (served as gson 2.10.1): j = JsonObject {a(String) has,
// b/c(String) get, d(String) getAsJsonArray}.
package com.a.a;

import com.google.gson.JsonObject;

public class j extends h {
    private final JsonObject o;

    j(JsonObject o) {
        super(o);
        this.o = o;
    }

    public boolean a(String name) {
        return o.has(name);
    }

    public h b(String name) {
        return c(name);
    }

    public h c(String name) {
        return o.has(name) ? new h(o.get(name)) : null;
    }

    public f d(String name) {
        return new f(o.getAsJsonArray(name));
    }
}
