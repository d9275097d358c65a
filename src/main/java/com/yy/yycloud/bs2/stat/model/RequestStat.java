/*
 * Per-attempt counterpart of BS2ClientStat. It shares the request ids, bucket, key and path
 * fields, and adds the server IP and this attempt's token and request timings.
 */
package com.yy.yycloud.bs2.stat.model;

/**
 * One HTTP attempt of a BS2 request; every declared field is reported under its lower-cased name.
 */
public class RequestStat {
    public String txRequestId;
    public String bcRequestId;
    public String bucketName;
    public String keyName;
    public String host;
    public String method;
    public String path;
    public String queryString;
    public Long bodyLength;
    public String serverIp;
    public Long startTick;
    public Long tokenTime;
    public Long requestTime;
    public String statusCode;
    public String errorCode;
    public String exception;
    public Long endTick;
}
