// Stand-in for Gson under obfuscated names (served as gson 2.10.1): a_2 = TypeToken {b() getType}. Gson 2.10
// refuses indirect TypeToken subclasses, so this reads the type argument from the first generic superclass
// up from the caller's class.
package com.a.a.c;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {
    private final Type type;

    protected a_2() {
        Class<?> c = getClass();
        while (!(c.getGenericSuperclass() instanceof ParameterizedType)) {
            c = c.getSuperclass();
        }
        type = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public final Type b() {
        return type;
    }
}
