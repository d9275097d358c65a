/*
 * Builds the game's pack list file paths and its pack and world folder paths under the default
 * storage root, once, when the class is first loaded.
 */
package com.selbezo.app.util;

import java.io.File;

public class GamePaths {
    /**
     * Every other constant is concatenated from this value during class initialisation, so a later
     * change of the default storage path is not picked up.
     */
    public static final String storageRoot = StorageUtil.getDefaultStoragePath();
    /**
     * The three list files share one subfolder; only the file name differs.
     */
    public static final String resourcePacksFile = storageRoot +File.separator+"games/com.mojang/minecraftpe"+File.separator+"resource_packs.txt";
    public static final String globalResourcePacksFile = storageRoot +File.separator+"games/com.mojang/minecraftpe"+File.separator+"global_resource_packs.txt";
    public static final String globalResourcePacksJsonFile = storageRoot +File.separator+"games/com.mojang/minecraftpe"+File.separator+"global_resource_packs.json";

    /**
     * The pack and world folders sit one level above the list files' subfolder.
     */
    public static final String resourcePacksDir = storageRoot +File.separator+"games/com.mojang/resource_packs";
    public static final String behaviorPacksDir = storageRoot +File.separator+"games/com.mojang/behavior_packs";
    public static final String worldsDir = storageRoot +File.separator+"games/com.mojang/minecraftWorlds";

}
