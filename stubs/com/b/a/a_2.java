// Stand-in for Gson under obfuscated names (served as gson 2.10.1): a_2 = JsonParser {a(reader) parse}.
package com.b.a;

import com.a.a.h;
import com.google.gson.JsonParser;

public class a_2 {
    public h a(com.a.a.d.a_2 in) {
        return new h(JsonParser.parseReader(in.reader));
    }
}
