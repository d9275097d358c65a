/*
 * Process-wide static holder for app id, version, device id and network type. Each value is null
 * until it is set, and the setters are plain static writes with no synchronization.
 */
package com.yy.yycloud.bs2.conf;

/**
 * App information sent with every statistics report.
 */
public class ConfigAppInfo {
    private static String appId;
    private static String appVersion;
    private static String deviceId;
    /**
     * Boxed Integer, so an unset network type stays null rather than 0.
     */
    private static Integer networkType;

    public static String getAppId() { return appId; }
    public static void setAppId(String id) { appId = id; }

    public static String getAppVersion() { return appVersion; }
    public static void setAppVersion(String version) { appVersion = version; }

    public static String getDeviceId() { return deviceId; }
    public static void setDeviceId(String id) { deviceId = id; }

    public static Integer getNetworkType() { return networkType; }
    public static void setNetworkType(Integer type) { networkType = type; }
}
