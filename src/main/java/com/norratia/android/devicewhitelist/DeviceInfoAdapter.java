/*
 * Formats the wrapped DeviceInfoModel as codec name, MIME format and color format joined by
 * spaces. WIDTHxHEIGHT is added only when dimensions is set; for example, codec c, video/avc,
 * color 21 and 720 by 1280 give "c video/avc 21 720x1280".
 */
package com.norratia.android.devicewhitelist;

import com.norratia.android.server.device.model.DeviceInfoModel;

/**
 * DeviceInfo of a device found in the built-in table or given as an override.
 */
final class DeviceInfoAdapter implements DeviceInfo {
    private final DeviceInfoModel model;

    DeviceInfoAdapter(DeviceInfoModel model) {
        this.model = model;
    }

    @Override
    public String getCodecInfo() {
        StringBuilder info = new StringBuilder();
        info.append(model.videoCodecName).append(' ').append(model.mimeFormat).append(' ').append(model.colorFormat);
        if (model.dimensions != null) {
            info.append(' ').append(model.dimensions.width).append('x').append(model.dimensions.height);
        }
        return info.toString();
    }
}
