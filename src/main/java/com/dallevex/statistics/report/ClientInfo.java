/*
 * Holds one client's identity values: app id, version, channel, device id, platform and user id.
 * Constructors set them, and only the user id can be changed afterwards.
 */
package com.dallevex.statistics.report;

public class ClientInfo {

    private String appVersion, channel, appId, sdkVersion, userId, deviceId, platform;

    public ClientInfo(String appId, String appVersion, String channel, String deviceId) {
        // Fills in the fixed platform string given here and leaves userId null.
        this(appId, appVersion, channel, deviceId, "mobile/andriod", null);
    }

    public ClientInfo(String appId, String appVersion, String channel, String deviceId,
            String platform, String userId) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.channel = channel;
        this.userId = userId;
        this.deviceId = deviceId;
        this.platform = platform;
    }

    /**
     * Sets only userId; every other field stays null.
     */
    public ClientInfo(String userId) {
        this.userId = userId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The only mutator, so a user id can be attached after construction, for example after
     * sign-in.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getPlatform() {
        return platform;
    }

}
