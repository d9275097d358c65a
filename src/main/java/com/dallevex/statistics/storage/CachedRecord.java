/*
 * Plain holder that carries one report record between the store and the uploader;
 * SqliteRecordStore fills id, uuid, data and time from its table and sets id on insert.
 */
package com.dallevex.statistics.storage;

import com.dallevex.statistics.jce.DataInfo;

/**
 * A report record as stored: its encoded bytes, uuid and time; info is the decoded record when it
 * is still in memory.
 */
public class CachedRecord {
    /**
     * Row id: 0 until insert stores the new row id, which is -1 when the SQLite insert fails.
     */
    private long id;
    private String uuid;
    private byte[] data;
    private long time;
    /**
     * Rows read back by SqliteRecordStore.take come without this; only the encoded data is loaded.
     */
    private DataInfo info;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public DataInfo getInfo() {
        return info;
    }

    public void setInfo(DataInfo info) {
        this.info = info;
    }
}
