/*
 * Reads and writes the entities file that holds entity and tile entity lists, reusing
 * LevelDataConverter's tag reader and writer; only the 12-byte header differs.
 * LevelDataConverter.read calls read when this file sits beside the level file.
 */
package com.selbezo.pesdk.archive.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读写旧版存档的 entities.dat: "ENT\0" + 版本(int) + 长度(int) + 小端NBT
 * {Entities: 列表, TileEntities: 列表}
 */
public class EntityDataConverter {
    private static final byte[] MAGIC = {'E', 'N', 'T', 0};

    public static Map<String, Object> read(File file) throws IOException {
        ByteBuffer buf = LevelDataConverter.readFile(file);
        byte[] magic = new byte[4];
        // The magic, version and length fields are read only to move past them, so the tag data
        // starts at byte 12.
        buf.get(magic);
        buf.getInt();
        buf.getInt();
        return LevelDataConverter.readRoot(buf);
    }

    public static void write(List<Object> entities, List<Object> tileEntities, File file) throws IOException {
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        // A null list is written as an empty list of compound tags (type 10), so both keys are
        // always present.
        root.put("Entities", entities != null ? entities : new LevelDataConverter.TagList((byte) 10));
        root.put("TileEntities", tileEntities != null ? tileEntities : new LevelDataConverter.TagList((byte) 10));
        byte[] nbt = LevelDataConverter.writeRoot(root);
        ByteBuffer head = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        // The header is the magic, then version 1, then the tag data's byte length, with both ints
        // little-endian.
        head.put(MAGIC).putInt(1).putInt(nbt.length);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(head.array());
            out.write(nbt);
        } finally {
            out.close();
        }
    }
}
