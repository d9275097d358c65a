// Stand-in for Gson under obfuscated names (served as gson 2.10.1): a_2 = JsonReader.
package com.a.a.d;

import com.google.gson.stream.JsonReader;

public class a_2 {
    public final JsonReader reader;

    public a_2(JsonReader reader) {
        this.reader = reader;
    }
}
