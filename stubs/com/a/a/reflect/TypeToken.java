// Stand-in for Gson under obfuscated names (served as gson 2.10.1): TypeToken {b() getType}, the same as
// com.a.a.c.a_2.
package com.a.a.reflect;

public class TypeToken<T> extends com.a.a.c.a_2<T> {
    protected TypeToken() {
    }
}
