/*
 * Creates a fresh world folder under external storage, named by the current time in milliseconds,
 * and writes a minimal level file plus a levelname.txt into it. The numeric overload does the
 * work. The string overload turns text into a seed via String.hashCode and delegates. The caller
 * gets the folder name back, or null if the folder could not be made or a file write failed.
 */
package com.selbezo.pesdk.archive;

import android.os.Environment;

import com.selbezo.pesdk.archive.io.LevelDataConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按种子新建存档: 在存档目录下建目录, 写入只有 level.dat 和 levelname.txt 的新存档,
 * 游戏首次进入时按种子生成地形.
 */
public class SeedLevelManager {
    private static final int STORAGE_VERSION = 5;

    /**
     * @param seed      种子
     * @param levelName 存档名
     * @param gameMode  游戏模式("0"生存, "1"创造), 非数字按生存
     * @param generator 地形(0有限, 1无限, 2平坦), null按无限
     * @param worldsDir 存档目录, 相对外部存储
     * @return 新存档的目录名, 失败为null
     */
    public static String createLevelBySeed(long seed, String levelName, String gameMode, Integer generator, String worldsDir) {
        File dir = new File(Environment.getExternalStorageDirectory(), worldsDir);
        // Two calls within the same millisecond pick the same name; the second then gets false
        // from mkdirs and returns null.
        String folderName = String.valueOf(System.currentTimeMillis());
        File folder = new File(dir, folderName);
        if (!folder.mkdirs()) {
            return null;
        }
        int type = 0;
        try {
            // Any parse failure, including a null gameMode, leaves type at 0.
            type = Integer.parseInt(gameMode);
        } catch (Exception e) {
            // 非数字按生存
        }
        // Seconds since the epoch, not milliseconds.
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("LevelName", levelName);
        data.put("RandomSeed", seed);
        data.put("GameType", type);
        // Integer values become int tags when written; an absent generator stores 1.
        data.put("Generator", generator == null ? 1 : generator);
        data.put("LastPlayed", now);
        data.put("StorageVersion", STORAGE_VERSION);
        try {
            LevelDataConverter.write(new Level(STORAGE_VERSION, data), new File(folder, "level.dat"));
            FileOutputStream out = new FileOutputStream(new File(folder, "levelname.txt"));
            try {
                // A null name writes an empty file, which WorldItem reads as no name and so falls
                // back to the folder name.
                out.write((levelName == null ? "" : levelName).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return folderName;
    }

    /**
     * 文字种子按游戏的规则取字符串的 hashCode
     */
    public static String createLevelBySeed(String seed, String levelName, String gameMode, Integer generator, String worldsDir) {
        // A null seed becomes 0; otherwise, for example, "abc" gives its 32-bit hashCode widened
        // to long, so negative hashes stay negative.
        return createLevelBySeed(seed == null ? 0L : (long) seed.hashCode(), levelName, gameMode, generator, worldsDir);
    }
}
