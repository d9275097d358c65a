/*
 * Holds the key/value pairs of an options file in insertion order, so OptionsUtil writes them back
 * in the order they were read, with new keys at the end. The typed setters all go through set,
 * which turns values into strings and treats null as removal.
 */
package com.selbezo.pesdk.archive.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 游戏设置 options.txt 的内容(每行 key:value). 常用项有对应的存取方法, 设为null即删去该项.
 */
public class Options {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public Map<String, String> getValues() {
        return values;
    }

    public String get(String key) {
        return values.get(key);
    }

    /**
     * Numbers are stored via String.valueOf, e.g. 2 becomes "2"; null removes the key, so it is
     * not written at all.
     */
    public void set(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, String.valueOf(value));
        }
    }

    public String getGame_skintypefull() {
        return get("game_skintypefull");
    }

    public void setGame_skintypefull(String value) {
        set("game_skintypefull", value);
    }

    public void setGame_skintype(String value) {
        set("game_skintype", value);
    }

    public void setGame_lastcustomskin(String value) {
        set("game_lastcustomskin", value);
    }

    public void setGame_lastcustomskinnew(String value) {
        set("game_lastcustomskinnew", value);
    }

    public void setGame_haseverloggedintoxbl(int value) {
        set("game_haseverloggedintoxbl", value);
    }

    public void setGfx_guiscale(int value) {
        set("gfx_guiscale", value);
    }

    public void setDev_autoloadlevel(String value) {
        set("dev_autoloadlevel", value);
    }
}
