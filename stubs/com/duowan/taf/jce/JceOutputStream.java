// Stand-in for the Duowan copy of Tencent TAF/JCE (not served): writes tagged JCE fields. Each field is a
// head (tag and type) and a value; integers take the smallest width that holds them.
package com.duowan.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
    static final int BYTE = 0, SHORT = 1, INT = 2, LONG = 3, FLOAT = 4, DOUBLE = 5, STRING1 = 6, STRING4 = 7,
            MAP = 8, LIST = 9, STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO = 12, SIMPLE_LIST = 13;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    private void head(int type, int tag) throws IOException {
        if (tag < 15) {
            out.writeByte((tag << 4) | type);
        } else {
            out.writeByte(0xF0 | type);
            out.writeByte(tag);
        }
    }

    public void write(boolean b, int tag) {
        write(b ? 1L : 0L, tag);
    }

    public void write(long n, int tag) {
        try {
            if (n == 0) {
                head(ZERO, tag);
            } else if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
                head(BYTE, tag);
                out.writeByte((int) n);
            } else if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
                head(SHORT, tag);
                out.writeShort((int) n);
            } else if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
                head(INT, tag);
                out.writeInt((int) n);
            } else {
                head(LONG, tag);
                out.writeLong(n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(float f, int tag) {
        try {
            head(FLOAT, tag);
            out.writeFloat(f);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(double d, int tag) {
        try {
            head(DOUBLE, tag);
            out.writeDouble(d);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(String s, int tag) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        try {
            if (b.length <= 255) {
                head(STRING1, tag);
                out.writeByte(b.length);
            } else {
                head(STRING4, tag);
                out.writeInt(b.length);
            }
            out.write(b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(byte[] b, int tag) {
        try {
            head(SIMPLE_LIST, tag);
            head(BYTE, 0);
            write(b.length, 0);
            out.write(b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null map throws NullPointerException here, while the library writes it as an empty map of
     * size 0.
     */
    public <K, V> void write(Map<K, V> m, int tag) {
        try {
            head(MAP, tag);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        write(m.size(), 0);
        for (Map.Entry<K, V> e : m.entrySet()) {
            write(e.getKey(), 0);
            write(e.getValue(), 1);
        }
    }

    /**
     * A null collection throws NullPointerException here, while the library writes it as an empty
     * list of size 0.
     */
    public <T> void write(Collection<T> c, int tag) {
        try {
            head(LIST, tag);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        write(c.size(), 0);
        for (T o : c) {
            write(o, 0);
        }
    }

    public void write(JceStruct s, int tag) {
        try {
            head(STRUCT_BEGIN, tag);
            s.writeTo(this);
            head(STRUCT_END, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Arrays other than byte[] (int[], Object[] and the like) throw IllegalArgumentException here;
     * the library writes such arrays as lists and reports unsupported types with its
     * JceEncodeException.
     */
    public void write(Object o, int tag) {
        if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Float) {
            write(((Float) o).floatValue(), tag);
        } else if (o instanceof Double) {
            write(((Double) o).doubleValue(), tag);
        } else if (o instanceof Number) {
            write(((Number) o).longValue(), tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else {
            throw new IllegalArgumentException("cannot write " + o);
        }
    }
}
