/*
 * Public boxed fields, so any left unset stay null. For example, confRetryTimes is reported as
 * confretrytimes.
 */
package com.yy.yycloud.bs2.stat.model;

/**
 * One BS2 request with all its attempts; every declared field is reported under its lower-cased
 * name.
 */
public class BS2ClientStat {
    public String txRequestId;
    public String bcRequestId;
    public String bucketName;
    public String keyName;
    public String host;
    public String method;
    public String path;
    public String queryString;
    public Integer confRetryTimes;
    public Integer confRetryInterval;
    public Integer confConnectTimeout;
    public Integer confReadTimeout;
    public Integer confWriteTimeout;
    public Long bodyLength;
    /**
     * startTick and endTick bracket the request across all its attempts; triedTimes counts those
     * attempts.
     */
    public Long startTick;
    public Long dnsTime;
    public String resovledIp;
    public Integer triedTimes;
    public String statusCode;
    public String errorCode;
    public String exception;
    public Long endTick;
}
