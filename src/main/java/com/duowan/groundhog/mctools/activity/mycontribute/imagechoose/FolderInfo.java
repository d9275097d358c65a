/*
 * Immutable value holding a folder's cover image path, name and image count, with the count kept
 * as a String. All three fields are set only in the constructor.
 */
package com.duowan.groundhog.mctools.activity.mycontribute.imagechoose;

/**
 * 一个图片文件夹：封面（第一张图）路径、文件夹名和图片数；全为 null 的一项表示“全部图片”。
 */
public class FolderInfo {

    private String firstImagePath;
    private String name;
    private String count;

    public FolderInfo(String firstImagePath, String name, String count) {
        this.firstImagePath = firstImagePath;
        this.name = name;
        this.count = count;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }
}
