/*
 * Finds the world the game is currently on by picking, among the subfolders of the game's worlds
 * directory, the one modified most recently. It then exposes either that folder's name or the
 * display name WorldItem gives for it.
 */
package com.selbezo.pesdk.mcfloat.func;

import com.selbezo.app.util.GamePaths;
import com.selbezo.pesdk.archive.WorldItem;

import java.io.File;

/**
 * 游戏中的当前存档: 最近改动过的存档目录
 */
public class DtContextHelper {

    /**
     * Scans only direct children and skips plain files. listFiles returns null when the directory
     * is missing or unreadable, which yields null here. On equal timestamps the first one listed
     * wins, because the comparison is strict.
     */
    private static File currentWorld() {
        File[] worlds = new File(GamePaths.worldsDir).listFiles();
        File latest = null;
        if (worlds != null) {
            for (File world : worlds) {
                if (world.isDirectory() && (latest == null || world.lastModified() > latest.lastModified())) {
                    latest = world;
                }
            }
        }
        return latest;
    }

    /**
     * @return 当前存档的目录名, 没有存档为null
     */
    public static String getGameWorldDir() {
        File world = currentWorld();
        return world == null ? null : world.getName();
    }

    /**
     * @return 当前存档的名字, 没有存档为null
     */
    public static String getGameWorldName() {
        File world = currentWorld();
        return world == null ? null : new WorldItem(world).getName();
    }
}
