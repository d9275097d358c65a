/*
 * Token source queried for each request with its bucket, key and HTTP method.
 */
package com.yy.yycloud.bs2.auth;

/**
 * Supplies the Authorization token for one request on bucket/key with the given HTTP method.
 */
public interface BS2SessionCredentials {
    String getSessionToken(String bucketName, String keyName, String operation);
}
