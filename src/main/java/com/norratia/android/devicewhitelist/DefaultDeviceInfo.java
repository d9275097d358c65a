/*
 * Reads the static DeviceWhitelist.videoCodecInfo on each call, so it returns whatever that field
 * holds at that moment.
 */
package com.norratia.android.devicewhitelist;

/**
 * DeviceInfo of a device without settings of its own: only what the encoder probe stored in
 * DeviceWhitelist.videoCodecInfo is known.
 */
final class DefaultDeviceInfo implements DeviceInfo {
    @Override
    public String getCodecInfo() {
        return DeviceWhitelist.videoCodecInfo;
    }
}
