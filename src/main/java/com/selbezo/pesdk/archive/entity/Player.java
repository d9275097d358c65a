/*
 * Thin views over nested tag maps from a level: Player reads the abilities map, and Abilities
 * reads flags from it. Both wrap the map they are given without copying it, and a new Abilities is
 * made on every call.
 */
package com.selbezo.pesdk.archive.entity;

import java.util.Map;

/**
 * 存档中的玩家(level.dat 的 Player 标签)
 */
public class Player {
    private final Map<String, Object> data;

    public Player(Map<String, Object> data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public Abilities getAbilities() {
        Object abilities = data.get("abilities");
        return abilities instanceof Map ? new Abilities((Map<String, Object>) abilities) : null;
    }

    /**
     * 玩家能力(abilities 标签)
     */
    public static class Abilities {
        private final Map<String, Object> data;

        public Abilities(Map<String, Object> data) {
            this.data = data;
        }

        private boolean flag(String key) {
            Object value = data.get(key);
            // Flags are stored as numeric tags; any non-zero number is true, while a missing or
            // non-numeric value is false.
            return value instanceof Number && ((Number) value).intValue() != 0;
        }

        public boolean isMayFly() {
            return flag("mayfly");
        }

        public boolean isInvulnerable() {
            return flag("invulnerable");
        }
    }
}
