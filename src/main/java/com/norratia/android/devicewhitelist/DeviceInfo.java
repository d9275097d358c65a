package com.norratia.android.devicewhitelist;

/**
 * Encoder settings of the current device as resolved by DeviceWhitelist.getDeviceInfo().
 */
public interface DeviceInfo {
    /**
     * Text sent to the data service describing the video encoder, e.g.
     * "OMX.qcom.video.encoder.avc video/avc 21 720x1280".
     */
    String getCodecInfo();
}
