/*
 * Holds one device's encoder settings as plain public fields: output size, codec and MIME names,
 * color format, plane offsets and strides per orientation, and flags for codec creation and device
 * use.
 */
package com.norratia.android.server.device.model;

import com.norratia.android.devicewhitelist.RendererRule;
import com.norratia.android.server.model.sdk.DimensionsModel;

/**
 * Encoder settings of one device, as built by DeviceInfoBuilderModel or given as an override.
 */
public class DeviceInfoModel {
    public DimensionsModel dimensions;
    public String videoCodecName;
    public String audioCodecName;
    public String mimeFormat;
    public int colorFormat = -1;
    public boolean swapUV;
    public int chromaOffsetPortrait;
    public int chromaOffsetLandscape;
    public int planarOffsetPortrait;
    public int planarOffsetLandscape;
    public int strideYPortrait;
    public int strideUVPortrait;
    public int strideUPortrait;
    public int strideVPortrait;
    public int strideYLandscape;
    public int strideUVLandscape;
    public int strideULandscape;
    public int strideVLandscape;
    public boolean videoCreateByName = true;
    public boolean audioCreateByName = true;
    public boolean useHW2D = true;
    public boolean testConfig;
    public boolean disableDevice;
    /**
     * Starts as an empty array rather than null, so a model that was never filled can still be
     * iterated.
     */
    public RendererRule[] unsupportedRenderers = new RendererRule[0];
}
