/*
 * Value key combining id, damage and type; equals and hashCode compare all three, so keys that
 * differ only in type are distinct.
 */
package com.selbezo.pesdk.archive.material;

/**
 * 物品键: 物品id + 附加值(damage) + 来源类型
 */
public class MaterialKey {
    public final short id;
    public final short damage;
    public final int type;

    public MaterialKey(short id, short damage) {
        // Keys made this way equal only entries whose type is TYPE_NONE (0).
        this(id, damage, Material.TYPE_NONE);
    }

    public MaterialKey(short id, short damage, int type) {
        this.id = id;
        this.damage = damage;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MaterialKey)) {
            return false;
        }
        MaterialKey k = (MaterialKey) o;
        return k.id == id && k.damage == damage && k.type == type;
    }

    @Override
    public int hashCode() {
        // For example, id 1, damage 0 and type 1 give (1*31+0)*31+1 = 962.
        return (id * 31 + damage) * 31 + type;
    }
}
