// Stand-in for the Duowan copy of Tencent TAF/JCE (not served): reads the tagged fields JceOutputStream
// writes. Fields come in tag order; a missing optional field gives back the passed default.
package com.duowan.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
    private final ByteBuffer buf;
    private int tag;
    private int type;

    public JceInputStream(byte[] data) {
        buf = ByteBuffer.wrap(data);
    }

    private void readHead() {
        int b = buf.get() & 0xFF;
        type = b & 0x0F;
        tag = b >> 4;
        if (tag == 15) {
            tag = buf.get() & 0xFF;
        }
    }

    /** Moves to the field with this tag; false (position kept) when it is absent. */
    private boolean skipTo(int wanted, boolean required) {
        while (buf.hasRemaining()) {
            int mark = buf.position();
            readHead();
            if (type == JceOutputStream.STRUCT_END || tag > wanted) {
                buf.position(mark);
                break;
            }
            if (tag == wanted) {
                return true;
            }
            skipField(type);
        }
        if (required) {
            throw new IllegalStateException("required field " + wanted + " missing");
        }
        return false;
    }

    private void skipField(int t) {
        switch (t) {
            case JceOutputStream.BYTE: buf.get(); break;
            case JceOutputStream.SHORT: buf.getShort(); break;
            case JceOutputStream.INT: case JceOutputStream.FLOAT: buf.getInt(); break;
            case JceOutputStream.LONG: case JceOutputStream.DOUBLE: buf.getLong(); break;
            case JceOutputStream.STRING1: buf.position(buf.position() + (buf.get() & 0xFF)); break;
            case JceOutputStream.STRING4: buf.position(buf.position() + buf.getInt()); break;
            case JceOutputStream.MAP: case JceOutputStream.LIST: {
                int n = (int) readLong(0, 0, true) * (t == JceOutputStream.MAP ? 2 : 1);
                for (int i = 0; i < n; i++) {
                    readHead();
                    skipField(type);
                }
                break;
            }
            case JceOutputStream.SIMPLE_LIST:
                readHead();
                buf.position(buf.position() + (int) readLong(0, 0, true));
                break;
            case JceOutputStream.STRUCT_BEGIN:
                do {
                    readHead();
                    skipField(type);
                } while (type != JceOutputStream.STRUCT_END);
                break;
            default:
                break;
        }
    }

    /**
     * Accepts any stored integer width and narrows it with a cast, so a long field read through
     * read(byte) is silently truncated; the library's read(byte), read(short) and read(int) throw
     * a type mismatch on a wider field.
     */
    private long readLong(long def, int t, boolean required) {
        if (!skipTo(t, required)) {
            return def;
        }
        switch (type) {
            case JceOutputStream.ZERO: return 0;
            case JceOutputStream.BYTE: return buf.get();
            case JceOutputStream.SHORT: return buf.getShort();
            case JceOutputStream.INT: return buf.getInt();
            case JceOutputStream.LONG: return buf.getLong();
            default: throw new IllegalStateException("type mismatch at tag " + t);
        }
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        return readLong(b ? 1 : 0, tag, isRequire) != 0;
    }

    public byte read(byte b, int tag, boolean isRequire) {
        return (byte) readLong(b, tag, isRequire);
    }

    public short read(short s, int tag, boolean isRequire) {
        return (short) readLong(s, tag, isRequire);
    }

    public int read(int n, int tag, boolean isRequire) {
        return (int) readLong(n, tag, isRequire);
    }

    public long read(long n, int tag, boolean isRequire) {
        return readLong(n, tag, isRequire);
    }

    /**
     * Any stored type but ZERO is read as four float bytes with no check, where the library throws
     * a type mismatch.
     */
    public float read(float f, int tag, boolean isRequire) {
        if (!skipTo(tag, isRequire)) {
            return f;
        }
        return type == JceOutputStream.ZERO ? 0f : buf.getFloat();
    }

    /**
     * Types other than ZERO and FLOAT are read as a double with no check, unlike the library,
     * which throws a type mismatch.
     */
    public double read(double d, int tag, boolean isRequire) {
        if (!skipTo(tag, isRequire)) {
            return d;
        }
        if (type == JceOutputStream.ZERO) {
            return 0d;
        }
        return type == JceOutputStream.FLOAT ? buf.getFloat() : buf.getDouble();
    }

    /**
     * Any type but STRING1 is taken as STRING4 with no check, where the library throws a type
     * mismatch.
     */
    public String readString(int tag, boolean isRequire) {
        if (!skipTo(tag, isRequire)) {
            return null;
        }
        int len = type == JceOutputStream.STRING1 ? buf.get() & 0xFF : buf.getInt();
        byte[] b = new byte[len];
        buf.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public String read(String s, int tag, boolean isRequire) {
        String r = readString(tag, isRequire);
        return r == null ? s : r;
    }

    /**
     * The field's type is not checked and SIMPLE_LIST is assumed, unlike the library, which throws
     * on a mismatched type.
     */
    public byte[] read(byte[] b, int tag, boolean isRequire) {
        if (!skipTo(tag, isRequire)) {
            return b;
        }
        readHead();
        byte[] r = new byte[(int) readLong(0, 0, true)];
        buf.get(r);
        return r;
    }

    /** proto holds one sample entry giving the key and value types. */
    public <K, V> Map<K, V> readMap(Map<K, V> proto, int tag, boolean isRequire) {
        if (!skipTo(tag, isRequire)) {
            return proto;
        }
        Map.Entry<K, V> sample = proto.entrySet().iterator().next();
        int n = (int) readLong(0, 0, true);
        Map<K, V> m = new HashMap<K, V>();
        for (int i = 0; i < n; i++) {
            K k = read(sample.getKey(), 0, true);
            V v = read(sample.getValue(), 1, true);
            m.put(k, v);
        }
        return m;
    }

    /** proto holds one sample element giving the element type. */
    public <T> List<T> readArray(List<T> proto, int tag, boolean isRequire) {
        if (!skipTo(tag, isRequire)) {
            return proto;
        }
        T sample = proto.get(0);
        int n = (int) readLong(0, 0, true);
        List<T> l = new ArrayList<T>(n);
        for (int i = 0; i < n; i++) {
            l.add(read(sample, 0, true));
        }
        return l;
    }

    public JceStruct read(JceStruct proto, int tag, boolean isRequire) {
        if (!skipTo(tag, isRequire)) {
            return proto;
        }
        JceStruct s;
        try {
            s = proto.getClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.readFrom(this);
        readHead();
        skipField(type);
        while (type != JceOutputStream.STRUCT_END) {
            readHead();
            skipField(type);
        }
        return s;
    }

    @SuppressWarnings("unchecked")
    public <T> T read(T proto, int tag, boolean isRequire) {
        Object r;
        if (proto instanceof String) {
            r = read((String) proto, tag, isRequire);
        } else if (proto instanceof Boolean) {
            r = read(((Boolean) proto).booleanValue(), tag, isRequire);
        } else if (proto instanceof Byte) {
            r = read(((Byte) proto).byteValue(), tag, isRequire);
        } else if (proto instanceof Short) {
            r = read(((Short) proto).shortValue(), tag, isRequire);
        } else if (proto instanceof Integer) {
            r = read(((Integer) proto).intValue(), tag, isRequire);
        } else if (proto instanceof Long) {
            r = read(((Long) proto).longValue(), tag, isRequire);
        } else if (proto instanceof Float) {
            r = read(((Float) proto).floatValue(), tag, isRequire);
        } else if (proto instanceof Double) {
            r = read(((Double) proto).doubleValue(), tag, isRequire);
        } else if (proto instanceof byte[]) {
            r = read((byte[]) proto, tag, isRequire);
        } else if (proto instanceof Map) {
            r = readMap((Map<Object, Object>) proto, tag, isRequire);
        } else if (proto instanceof List) {
            r = readArray((List<Object>) proto, tag, isRequire);
        } else if (proto instanceof JceStruct) {
            r = read((JceStruct) proto, tag, isRequire);
        } else {
            throw new IllegalArgumentException("cannot read " + proto);
        }
        return (T) r;
    }
}
