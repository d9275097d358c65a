/*
 * Enum pairing each entity kind with a numeric id and a name string, with UNKNOWN carrying -1 as a
 * catch-all. No lookup from id to constant is defined here, so callers must search values()
 * themselves.
 */
package com.selbezo.pesdk.archive.entity;

/**
 * 存档中的实体类型(实体id)
 */
public enum EntityType {
    CHICKEN(10, "Chicken"),
    COW(11, "Cow"),
    PIG(12, "Pig"),
    SHEEP(13, "Sheep"),
    WOLF(14, "Wolf"),
    VILLAGER(15, "Villager"),
    MUSHROOM_COW(16, "MushroomCow"),
    SQUID(17, "Squid"),
    RABBIT(18, "Rabbit"),
    BAT(19, "Bat"),
    /**
     * The name string is kept exactly as written and differs from the constant's name.
     */
    OCELOT(22, "Ozelot"),
    HORSE(23, "Horse"),
    ZOMBIE(32, "Zombie"),
    CREEPER(33, "Creeper"),
    SKELETON(34, "Skeleton"),
    SPIDER(35, "Spider"),
    PIG_ZOMBIE(36, "PigZombie"),
    SLIME(37, "Slime"),
    ENDERMAN(38, "Enderman"),
    SILVERFISH(39, "Silverfish"),
    CAVE_SPIDER(40, "CaveSpider"),
    GHAST(41, "Ghast"),
    LAVA_SLIME(42, "LavaSlime"),
    UNKNOWN(-1, "Unknown");

    private final int id;
    private final String name;

    EntityType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
