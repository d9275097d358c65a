/*
 * Plain data holder for one screen recording's title, address, thumbnail bitmap, and duration,
 * size and resolution text, all set once in the constructor and exposed as public fields.
 */
package com.selbezo.pesdk.archive.entity;

import android.graphics.Bitmap;

/**
 * 一段录屏视频
 */
public class RecordEntity {
    public String title;
    public String address;
    public Bitmap bitmap;
    public String videoDuration;
    public String size;
    /**
     * 分辨率文字(宽高)
     */
    public String hd;

    public RecordEntity(String title, String address, Bitmap bitmap, String videoDuration, String size, String hd) {
        this.title = title;
        this.address = address;
        this.bitmap = bitmap;
        this.videoDuration = videoDuration;
        this.size = size;
        this.hd = hd;
    }
}
