// Stand-in for Gson under obfuscated names (served as gson 2.10.1): c_2 = Gson {a(Object) toJson,
// a(String, Class|Type) fromJson}.
package com.a.a;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class c_2 {
    private final Gson gson;

    public c_2() {
        this(new GsonBuilder());
    }

    c_2(GsonBuilder builder) {
        gson = builder.create();
    }

    public String a(Object src) {
        return gson.toJson(src);
    }

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T a(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
