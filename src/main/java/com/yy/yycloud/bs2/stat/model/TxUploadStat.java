/*
 * Statistics of a whole upload: its configuration, file size, a tick for each phase (single
 * upload, last-part query, init, parts, complete), part and byte totals, a cancel flag and the
 * error.
 */
package com.yy.yycloud.bs2.stat.model;

/**
 * One whole upload transfer; every declared field is reported under its lower-cased name.
 */
public class TxUploadStat {
    public String txRequestId;
    public String bucketName;
    public String keyName;
    public String uploadId;
    public Integer forceOnceUpload;
    public Long confPartSize;
    public Integer confRetryTimes;
    public Integer confRetryInterval;
    public Integer confConnectTimeout;
    public Integer confReadTimeout;
    public Integer confWriteTimeout;
    public Long fileSize;
    public Long calledTick;
    public Long startTick;
    public Long onceUploadTick;
    public Long getLastPartTick;
    public Long initUploadTick;
    public Long uploadPartsTick;
    public Long completeUploadTick;
    public Integer lastUploadParts;
    public Long lastUploadBytes;
    public Integer totalUploadParts;
    public Long totalUploadBytes;
    /**
     * Integer flag rather than boolean; null when unset.
     */
    public Integer canceled;
    public String exception;
    public Long endTick;
}
