/*
 * Converts level files to and from a Level: an 8-byte little-endian header (storage version, then
 * payload length) followed by a little-endian named binary tag tree. readPayload and writePayload
 * recurse over the tree, mapping each tag type to one Java type, so a tree read here can be
 * written back with the same types. TagList keeps list element types even for empty lists. read
 * also loads a sibling entities file through EntityDataConverter, which shares readFile, readRoot
 * and writeRoot.
 */
package com.selbezo.pesdk.archive.io;

import com.selbezo.pesdk.archive.Level;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读写游戏存档的 level.dat: 8字节头(存储版本, 数据长度, 小端) + 小端NBT.
 * NBT复合标签读成 LinkedHashMap, 列表读成 TagList, 其余按类型读成 Byte/Short/Integer/Long/
 * Float/Double/byte[]/String/int[]/long[], 写回时按同样的类型写.
 * 同目录有 entities.dat(旧版存档)时, 其中的实体也读进 Level.
 */
public class LevelDataConverter {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * NBT列表, 记住元素类型以便原样写回
     */
    public static class TagList extends ArrayList<Object> {
        /**
         * The element tag type is kept because an empty list has no element to infer it from.
         */
        public byte type;

        public TagList(byte type) {
            this.type = type;
        }
    }

    public static Level read(File file) throws IOException {
        ByteBuffer buf = readFile(file);
        int storageVersion = buf.getInt();
        // The stored length is not checked; parsing ends when the root compound's end tag is
        // reached.
        buf.getInt();
        Level level = new Level(storageVersion, readRoot(buf));
        // The entity lists are attached only when this file exists; otherwise they stay null on
        // the Level.
        File entities = new File(file.getParentFile(), "entities.dat");
        if (entities.isFile()) {
            Map<String, Object> data = EntityDataConverter.read(entities);
            level.setEntities(asList(data.get("Entities")));
            level.setTileEntities(asList(data.get("TileEntities")));
        }
        return level;
    }

    public static void write(Level level, File file) throws IOException {
        // The payload is built fully in memory first, so its length can be written into the header
        // ahead of it.
        byte[] nbt = writeRoot(level.getData());
        ByteBuffer head = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        head.putInt(level.getStorageVersion()).putInt(nbt.length);
        // FileOutputStream truncates any existing file before the header and payload are written.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(head.array());
            out.write(nbt);
        } finally {
            out.close();
        }
    }

    private static List<Object> asList(Object value) {
        // A missing or non-list value becomes an empty list typed as compounds.
        return value instanceof List ? (List<Object>) value : new TagList((byte) 10);
    }

    static ByteBuffer readFile(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // The whole file is read into one array, and the buffer is set to little-endian so
            // every later getInt and getShort matches the file's byte order.
            byte[] data = new byte[(int) raf.length()];
            raf.readFully(data);
            return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        } finally {
            raf.close();
        }
    }

    /**
     * 读根复合标签(类型10, 名字通常为空)
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> readRoot(ByteBuffer buf) throws IOException {
        byte type = buf.get();
        // The root must be a compound (type 10); anything else is rejected before more parsing.
        if (type != 10) {
            throw new IOException("not a NBT compound: " + type);
        }
        // The root's name is read only to advance past it and is discarded.
        readString(buf);
        return (Map<String, Object>) readPayload(buf, type);
    }

    static byte[] writeRoot(Map<String, Object> root) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(10);
        writeString(out, "");
        writePayload(out, root);
        return out.toByteArray();
    }

    private static String readString(ByteBuffer buf) {
        // The length is an unsigned 16-bit prefix, so masking with 0xffff turns a stored 0xFFFF
        // into 65535 rather than -1.
        int len = buf.getShort() & 0xffff;
        byte[] b = new byte[len];
        buf.get(b);
        return new String(b, UTF8);
    }

    /**
     * Recursive reader: given a tag type already consumed, it reads just that tag's payload. Types
     * 1 to 6 map to boxed Byte, Short, Integer, Long, Float and Double, and unknown types raise
     * IOException.
     */
    private static Object readPayload(ByteBuffer buf, byte type) throws IOException {
        switch (type) {
            case 1:
                return buf.get();
            case 2:
                return buf.getShort();
            case 3:
                return buf.getInt();
            case 4:
                return buf.getLong();
            case 5:
                return buf.getFloat();
            case 6:
                return buf.getDouble();
            case 7: {
                byte[] b = new byte[buf.getInt()];
                buf.get(b);
                return b;
            }
            case 8:
                return readString(buf);
            case 9: {
                // A list payload is one byte of element type, an int count, then that many
                // payloads of that type with no per-element headers.
                TagList list = new TagList(buf.get());
                int n = buf.getInt();
                for (int i = 0; i < n; i++) {
                    list.add(readPayload(buf, list.type));
                }
                return list;
            }
            case 10: {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                byte t;
                // Compound entries are a type byte, a name and a payload, repeated until a type
                // byte of 0 ends the compound; LinkedHashMap keeps file order for writing back.
                while ((t = buf.get()) != 0) {
                    String name = readString(buf);
                    map.put(name, readPayload(buf, t));
                }
                return map;
            }
            case 11: {
                int[] a = new int[buf.getInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = buf.getInt();
                }
                return a;
            }
            case 12: {
                long[] a = new long[buf.getInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = buf.getLong();
                }
                return a;
            }
            default:
                throw new IOException("unknown NBT tag type " + type);
        }
    }

    /**
     * Maps a Java value back to its tag type. Any List counts as 9 and any Map as 10, and an
     * unsupported value such as null raises IOException.
     */
    static byte typeOf(Object value) throws IOException {
        if (value instanceof Byte) return 1;
        if (value instanceof Short) return 2;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        if (value instanceof byte[]) return 7;
        if (value instanceof String) return 8;
        if (value instanceof List) return 9;
        if (value instanceof Map) return 10;
        if (value instanceof int[]) return 11;
        if (value instanceof long[]) return 12;
        throw new IOException("no NBT type for " + value);
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(UTF8);
        // The 16-bit length is written low byte first, to match the little-endian reader.
        out.write(b.length & 0xff);
        out.write((b.length >> 8) & 0xff);
        out.write(b, 0, b.length);
    }

    /**
     * Emits the low "bytes" bytes of v, least significant first; for example, v=0x0102 with
     * bytes=2 writes 0x02 then 0x01. Floats and doubles arrive here as their raw bit patterns.
     */
    private static void writeNumber(ByteArrayOutputStream out, long v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (v >> (8 * i)) & 0xff);
        }
    }

    @SuppressWarnings("unchecked")
    private static void writePayload(ByteArrayOutputStream out, Object value) throws IOException {
        switch (typeOf(value)) {
            case 1:
                // ByteArrayOutputStream.write keeps only the low 8 bits, so negative bytes
                // round-trip unchanged.
                out.write((Byte) value);
                break;
            case 2:
                writeNumber(out, (Short) value, 2);
                break;
            case 3:
                writeNumber(out, (Integer) value, 4);
                break;
            case 4:
                writeNumber(out, (Long) value, 8);
                break;
            case 5:
                writeNumber(out, Float.floatToIntBits((Float) value), 4);
                break;
            case 6:
                writeNumber(out, Double.doubleToLongBits((Double) value), 8);
                break;
            case 7: {
                byte[] b = (byte[]) value;
                writeNumber(out, b.length, 4);
                out.write(b, 0, b.length);
                break;
            }
            case 8:
                writeString(out, (String) value);
                break;
            case 9: {
                List<Object> list = (List<Object>) value;
                // The element type comes from TagList when present, otherwise from the first
                // element, or byte (1) for an empty plain list; for example, a plain ArrayList of
                // Integers gets type 3.
                byte type = list instanceof TagList ? ((TagList) list).type : (list.isEmpty() ? 1 : typeOf(list.get(0)));
                out.write(type);
                writeNumber(out, list.size(), 4);
                for (Object o : list) {
                    // Each element is written as a bare payload, so all elements must match the
                    // chosen type for the list to read back.
                    writePayload(out, o);
                }
                break;
            }
            case 10: {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    // Each entry gets its own type byte and name before its payload, and the 0
                    // written after the loop closes the compound as readPayload expects.
                    out.write(typeOf(e.getValue()));
                    writeString(out, e.getKey());
                    writePayload(out, e.getValue());
                }
                out.write(0);
                break;
            }
            case 11: {
                int[] a = (int[]) value;
                writeNumber(out, a.length, 4);
                for (int v : a) {
                    writeNumber(out, v, 4);
                }
                break;
            }
            // typeOf can only have returned 12 by this point, so this branch handles long arrays.
            default: {
                long[] a = (long[]) value;
                writeNumber(out, a.length, 4);
                for (long v : a) {
                    writeNumber(out, v, 8);
                }
                break;
            }
        }
    }
}
