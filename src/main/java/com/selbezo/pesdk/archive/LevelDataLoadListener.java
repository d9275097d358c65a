/*
 * Single-method callback signalling that level data has finished loading.
 */
package com.selbezo.pesdk.archive;

/**
 * 存档数据(WorldSaver.level)读取完成, 在主线程回调
 */
public interface LevelDataLoadListener {
    void onLevelDataLoad();
}
