/*
 * Describes one world folder for listing. The constructor reads the first line of levelname.txt as
 * the name. The getters fall back from a set display name, to that name, to the folder name. Id
 * and size are set by callers afterwards, and an unset id reports -1.
 */
package com.selbezo.pesdk.archive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

/**
 * 一个存档(minecraftWorlds 下的目录). 显示名取自 levelname.txt, 没有时用目录名.
 */
public class WorldItem implements Serializable {
    public File folder;
    public boolean hasAddon;
    private Long id;
    private String name;
    private String showName;
    private String size;

    public WorldItem() {
    }

    public WorldItem(File folder) {
        this.folder = folder;
        // The file is read once here; later edits to it are not picked up by this object.
        this.name = readLevelName(folder);
    }

    private static String readLevelName(File folder) {
        File file = new File(folder, "levelname.txt");
        if (!file.isFile()) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line = reader.readLine();
                // Only the first line is used, trimmed; an empty file gives null.
                return line == null ? null : line.trim();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public File getFolder() {
        return folder;
    }

    /**
     * @return 对应已下载资源的id, 不是下载来的为-1
     */
    public long getId() {
        return id == null ? -1L : id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return 存档名(levelname.txt), 没有时为目录名
     */
    public String getName() {
        // A first line of only whitespace trims to "", which also falls through to the folder
        // name.
        if (name != null && name.length() > 0) {
            return name;
        }
        return getTrueName();
    }

    /**
     * @return 存档目录名
     */
    public String getTrueName() {
        return folder == null ? null : folder.getName();
    }

    public String getShowName() {
        // A display name set explicitly wins even if it is empty; only null falls back.
        return showName != null ? showName : getName();
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
