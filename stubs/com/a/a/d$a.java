// Stand-in for Gson under obfuscated names (served as gson 2.10.1): d$a = GsonBuilder {a(Class, adapter)
// registerTypeAdapter, a() create}.
package com.a.a;

import com.google.gson.GsonBuilder;

public class d$a {
    private final GsonBuilder builder = new GsonBuilder();

    public d$a a(Class<?> type, Object adapter) {
        builder.registerTypeAdapter(type, adapter instanceof m ? ((m<?>) adapter).g() : adapter);
        return this;
    }

    public c_2 a() {
        return new c_2(builder);
    }
}
