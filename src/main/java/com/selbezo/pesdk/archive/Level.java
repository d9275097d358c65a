/*
 * Wraps the root tag map of a level file, as read by LevelDataConverter, with typed getters and
 * setters over well-known keys. Setters write straight into that same map, so
 * LevelDataConverter.write saves their changes. Entity and tile entity lists are held apart from
 * the map and are set only when a separate entities file was read; otherwise they stay null.
 */
package com.selbezo.pesdk.archive;

import com.selbezo.pesdk.archive.entity.Player;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 存档 level.dat 的内容(NBT根标签), 常用字段有对应的存取方法.
 * 旧版存档的实体(entities.dat)也放在这里.
 */
public class Level {
    private int storageVersion;
    private Map<String, Object> data;
    private List<Object> entities;
    private List<Object> tileEntities;

    public Level(int storageVersion, Map<String, Object> data) {
        this.storageVersion = storageVersion;
        // A null map is replaced with an empty one, so getters and setters never meet null.
        this.data = data != null ? data : new LinkedHashMap<String, Object>();
    }

    public int getStorageVersion() {
        return storageVersion;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Missing keys or non-numeric values read as 0, and any numeric tag type (byte, short, int,
     * long and so on) is widened to long.
     */
    private long number(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public String getLevelName() {
        Object name = data.get("LevelName");
        return name instanceof String ? (String) name : null;
    }

    public void setLevelName(String levelName) {
        data.put("LevelName", levelName);
    }

    /**
     * @return 0 生存, 1 创造, 2 冒险
     */
    public int getGameType() {
        return (int) number("GameType");
    }

    public long getTime() {
        return number("Time");
    }

    public void setLastPlayed(long lastPlayed) {
        // Stored as a boxed Long, which the writer saves as a long tag.
        data.put("LastPlayed", lastPlayed);
    }

    public int getNetworkVersion() {
        return (int) number("NetworkVersion");
    }

    @SuppressWarnings("unchecked")
    public Player getPlayer() {
        Object player = data.get("Player");
        // A new Player is built on each call over the same nested map, so changes made through it
        // land in this level's data.
        return player instanceof Map ? new Player((Map<String, Object>) player) : null;
    }

    public List<Object> getEntities() {
        return entities;
    }

    public void setEntities(List<Object> entities) {
        this.entities = entities;
    }

    public List<Object> getTileEntities() {
        return tileEntities;
    }

    public void setTileEntities(List<Object> tileEntities) {
        this.tileEntities = tileEntities;
    }
}
