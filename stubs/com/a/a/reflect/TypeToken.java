// Stand-in for Gson under obfuscated names (served as gson 2.10.1): TypeToken {b() getType}, read from its
// own generic superclass.
package com.a.a.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        Class<?> c = getClass();
        while (c.getSuperclass() != TypeToken.class) {
            c = c.getSuperclass();
        }
        type = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public final Type b() {
        return type;
    }
}
