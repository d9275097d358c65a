// Stand-in for Gson under obfuscated names (served as gson 2.10.1): m = TypeAdapter {a(writer, value)
// write, a(reader) read, a() nullSafe}, handed to Gson as a real TypeAdapter.
package com.a.a;

import com.a.a.d.a_2;
import com.a.a.d.b_2;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class m<T> {
    public abstract void a(b_2 out, T value) throws IOException;

    public abstract T a(a_2 in) throws IOException;

    public final m<T> a() {
        final m<T> self = this;
        return new m<T>() {
            @Override
            public void a(b_2 out, T value) throws IOException {
                self.a(out, value);
            }

            @Override
            public T a(a_2 in) throws IOException {
                return self.a(in);
            }

            @Override
            TypeAdapter<T> g() {
                return self.g().nullSafe();
            }
        };
    }

    TypeAdapter<T> g() {
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                m.this.a(new b_2(out), value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                return m.this.a(new a_2(in));
            }
        };
    }
}
