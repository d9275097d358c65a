// Stand-in for Gson under obfuscated names (served as gson 2.10.1): c_2 = Gson {a(Object) toJson,
// a(String, Class|Type) fromJson}; fields named by @b_2 (the obfuscated @SerializedName) are honoured.
package com.a.a;

import com.a.a.a.b_2;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class c_2 {
    static final FieldNamingStrategy NAMES = new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            b_2 name = f.getAnnotation(b_2.class);
            return name != null ? name.a() : f.getName();
        }
    };

    private final Gson gson;

    public c_2() {
        this(new GsonBuilder());
    }

    c_2(GsonBuilder builder) {
        gson = builder.setFieldNamingStrategy(NAMES).create();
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
