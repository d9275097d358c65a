// Stand-in for Gson under obfuscated names (served as gson 2.10.1): b_2 = JsonWriter {d() beginObject,
// e() endObject, b() beginArray, c() endArray, a(String) name, b(String) / a(long|double) value, f() nullValue}.
package com.a.a.d;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class b_2 {
    private final JsonWriter w;

    public b_2(JsonWriter w) {
        this.w = w;
    }

    public b_2 d() throws IOException {
        w.beginObject();
        return this;
    }

    public b_2 e() throws IOException {
        w.endObject();
        return this;
    }

    public b_2 b() throws IOException {
        w.beginArray();
        return this;
    }

    public b_2 c() throws IOException {
        w.endArray();
        return this;
    }

    public b_2 a(String name) throws IOException {
        w.name(name);
        return this;
    }

    public b_2 b(String value) throws IOException {
        w.value(value);
        return this;
    }

    public b_2 a(long value) throws IOException {
        w.value(value);
        return this;
    }

    public b_2 a(double value) throws IOException {
        w.value(value);
        return this;
    }

    public b_2 f() throws IOException {
        w.nullValue();
        return this;
    }
}
