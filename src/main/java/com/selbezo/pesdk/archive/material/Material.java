/*
 * Item record with static registries filled by add. materialMap keys each item by id, damage and
 * type, and materialTypeDataMaps groups items by type in insertion order. Both maps are plain
 * static HashMaps shared by the whole process.
 */
package com.selbezo.pesdk.archive.material;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏物品. 由 MaterialLoader 从物品数据xml读入.
 */
public class Material {
    public static final int TYPE_NONE = 0;
    /** 合成台合成 */
    public static final int TYPE_COMPOSED = 1;
    /** 熔炉烧制 */
    public static final int TYPE_SMELTER = 2;
    /** 酿造台(药水) */
    public static final int TYPE_POTION = 3;

    public static final Map<MaterialKey, Material> materialMap = new HashMap<MaterialKey, Material>();
    /**
     * 按来源类型分组的物品
     */
    public static final Map<Integer, List<Material>> materialTypeDataMaps = new HashMap<Integer, List<Material>>();

    private final short id;
    private final short damage;
    private final int type;
    private final String name;

    public Material(short id, short damage, int type, String name) {
        this.id = id;
        this.damage = damage;
        this.type = type;
        this.name = name;
    }

    public short getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public static void add(Material material) {
        // A second item with the same id, damage and type replaces the first in materialMap, but
        // is still appended to its type list, so that list can hold both.
        materialMap.put(new MaterialKey(material.id, material.damage, material.type), material);
        List<Material> list = materialTypeDataMaps.get(material.type);
        // The list for a type is created the first time an item of that type arrives.
        if (list == null) {
            list = new ArrayList<Material>();
            materialTypeDataMaps.put(material.type, list);
        }
        list.add(material);
    }
}
