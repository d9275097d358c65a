/*
 * Collects a device's codec and image-buffer settings, either through chained setters or from JSON
 * via the SerializedName keys, and build turns them into a DeviceInfo. When a padding rule and
 * encoder dimensions are both set, build first derives the Y, U, V and UV strides and the chroma
 * and planar offsets for portrait and landscape. Those derived values overwrite anything from the
 * stride and offset setters. build then copies the settings field by field into a new DeviceInfo
 * and turns the unsupported-renderer entries into RendererRule objects. Setters only store values,
 * so their order does not matter; build reads whatever is set when it runs.
 */
package com.norratia.android.server.model.sdk;

import com.google.gson.annotations.SerializedName;
import com.norratia.android.Norratia;
import com.norratia.android.devicewhitelist.RendererRule;
import com.norratia.android.server.api.DeviceInfo;

import java.util.Vector;

public class DeviceInfoBuilderModel {
    /**
     * These are bit flags combined in paddingRule. Each is tested on its own with &, so any mix of
     * the three can be set; for example, 0x5 pads both the strides and the rows to 16.
     */
    final static int VERTICAL_STRIDE_MOD_16   = 0x1;
    final static int TOTAL_SIZE_MOD_2048      = 0x2;
    final static int HORIZONTAL_STRIDE_MOD_16 = 0x4;
                
    /**
     * Holds the video encoder settings; colorFormat stays -1 and createByName stays true until
     * JSON or a setter changes them.
     */
    public static class VideoCodec {
        @SerializedName("dimensions")
        public DimensionsModel dimensions = null;
        
        @SerializedName("name")
        public String name = null;
        
        @SerializedName("mime")
        public String mimeFormat = null;
        
        @SerializedName("color_format")
        public int colorFormat = -1;
        
        @SerializedName("create_by_name")
        public boolean createByName = true;
    }
       
    public static class AudioCodec {
        @SerializedName("name")
        public String name = null;
        
        @SerializedName("create_by_name")
        public boolean createByName = true;
    }
    
    /**
     * Holds per-orientation stride and offset values, either given directly or filled in by build
     * from a padding rule.
     */
    public static class ImageBuffer {
        @SerializedName("swap_uv")
        public boolean swapUV = false;
        
        /* 
         * Bitmask of padding rules applied when the strides and offsets are computed.
         * 
         * @see DeviceInfoBuilderModel#VERTICAL_STRIDE_MOD_16
         * @see DeviceInfoBuilderModel#TOTAL_SIZE_MOD_2048
         * @see DeviceInfoBuilderModel#HORIZONTAL_STRIDE_MOD_16
         */         
        @SerializedName("padding_rule")
        public int paddingRule = 0;
        
        @SerializedName("chroma_offset_portrait")
        public int chromaOffsetPortrait = 0;
        
        @SerializedName("chroma_offset_landscape")
        public int chromaOffsetLandscape = 0;
        
        @SerializedName("planar_offset_portrait")
        public int planarOffsetPortrait = 0;
        
        @SerializedName("planar_offset_landscape")
        public int planarOffsetLandscape = 0;
        
        @SerializedName("stride_y_portrait")
        public int strideYPortrait = 0;
        
        @SerializedName("stride_y_landscape")
        public int strideYLandscape = 0;
        
        @SerializedName("stride_u_portrait")
        public int strideUPortrait = 0;
        
        @SerializedName("stride_u_landscape")
        public int strideULandscape = 0;
        
        @SerializedName("stride_v_portrait")
        public int strideVPortrait = 0;
        
        @SerializedName("stride_v_landscape")
        public int strideVLandscape = 0;
        
        @SerializedName("stride_uv_portrait")
        public int strideUVPortrait = 0;
        
        @SerializedName("stride_uv_landscape")
        public int strideUVLandscape = 0;
        
        @SerializedName("use_hw2d")
        public boolean useHW2D = true;
    } 
    
    /**
     * One renderer, vendor and version triple, which build turns into a RendererRule.
     */
    public static class UnsupportedRenderer {
        @SerializedName("renderer")
        public String renderer;
        
        @SerializedName("vendor")
        public String vendor;
        
        @SerializedName("version")
        public String version;
    }
    
    @SerializedName("name")
    public String name = null;
    
    @SerializedName("video_codec")
    public VideoCodec videoCodec = new VideoCodec();
    
    @SerializedName("audio_codec")
    public AudioCodec audioCodec = new AudioCodec();
    
    @SerializedName("image_buffer")
    public ImageBuffer imageBuffer = new ImageBuffer();

    /**
     * Entries are kept in insertion order; build turns them into an array of the same order and
     * length, which is zero-length when the vector is empty.
     */
    @SerializedName("unsupported_renderers")
    public Vector<UnsupportedRenderer> unsupportedRenderers = new Vector<UnsupportedRenderer>();

    @SerializedName("circular_buffer_size")
    public int circularBufferSize = 2;

    @SerializedName("target_frame_time")
    public double targetFrameTime = 0.02666666667;

    @SerializedName("is_test_config")
    public boolean testConfig = false;

    @SerializedName("disable_device")
    public boolean disableDevice = false;
    
    /**
     * Leaves every field at its declared default, which is also what Gson starts from when a JSON
     * key is missing.
     */
    public DeviceInfoBuilderModel() { }
    
    /**
     * Returns a new DeviceInfo on each call. The derived values depend only on the dimensions and
     * the rule, so calling build again recomputes the same numbers.
     */
    public DeviceInfo build() {

        // A rule of 0 or below skips all derivation and keeps the stride and offset values exactly
        // as they were set.
        if(imageBuffer.paddingRule > 0) {
            if(videoCodec.dimensions == null) {
                Norratia.NorratiaLog.warn("You must include dimensions when using a codec padding rule! Ignoring padding rule.");    
            } else {
                // An odd width or height only logs a warning; derivation still runs with the odd
                // values.
                if((videoCodec.dimensions.height % 2) + (videoCodec.dimensions.width % 2) > 0) {
                    Norratia.NorratiaLog.warn("Video dimensions should be even! Current dimensions: " + videoCodec.dimensions.width + "x" + videoCodec.dimensions.height);
                }
                
                // Portrait uses the shorter side as the row width and the longer side as the row
                // count; landscape swaps them. For 1920x1080, min is 1080 and max is 1920.
                int minDimension = (videoCodec.dimensions.height < videoCodec.dimensions.width) ? videoCodec.dimensions.height : videoCodec.dimensions.width;
                int maxDimension = (videoCodec.dimensions.height > videoCodec.dimensions.width) ? videoCodec.dimensions.height : videoCodec.dimensions.width;
                
                int strideYPortrait  = minDimension;
                int strideYLandscape = maxDimension;
                
                // (x + 15) & ~0x0F rounds up to the next multiple of 16, so 1080 becomes 1088 and
                // 1920 stays 1920. Without this bit the strides are still written, equal to the
                // raw dimensions.
                if((imageBuffer.paddingRule & HORIZONTAL_STRIDE_MOD_16) > 0) {
                    // Force strides to be mod 16
                    strideYPortrait  = (strideYPortrait  + 15) & ~0x0F;
                    strideYLandscape = (strideYLandscape + 15) & ~0x0F;
                }
                // The chroma strides are derived from the luma stride
                imageBuffer.strideYPortrait   = strideYPortrait;
                imageBuffer.strideUVPortrait  = strideYPortrait;
                // The U and V strides are half the luma stride by integer division, so 1088 gives
                // 544 and 1920 gives 960.
                imageBuffer.strideUPortrait   = strideYPortrait / 2;
                imageBuffer.strideVPortrait   = strideYPortrait / 2;
                imageBuffer.strideYLandscape  = strideYLandscape;
                imageBuffer.strideUVLandscape = strideYLandscape;
                imageBuffer.strideULandscape  = strideYLandscape / 2;
                imageBuffer.strideVLandscape  = strideYLandscape / 2;

                // Rows count the luma plane's lines; with the vertical bit set, the landscape rows
                // for 1920x1080 go from 1080 to 1088.
                int rowsPortrait  = maxDimension;
                int rowsLandscape = minDimension;
                if((imageBuffer.paddingRule & VERTICAL_STRIDE_MOD_16) > 0) {
                    // Force vertical dimensions to be mod 16
                    rowsPortrait  = (rowsPortrait  + 15) & ~0x0F;
                    rowsLandscape = (rowsLandscape + 15) & ~0x0F;
                }

                int sizeYPortrait = strideYPortrait * rowsPortrait;
                int sizeYLandscape = strideYLandscape * rowsLandscape;

                // (x + 2047) & ~0x7FF rounds up to a multiple of 2048; 1088 * 1920 = 2,088,960 is
                // already one, so it stays as is.
                if((imageBuffer.paddingRule & TOTAL_SIZE_MOD_2048) > 0) {
                    // Force total size to be mod 2048
                    sizeYPortrait = (sizeYPortrait + 2047) & ~0x7FF;
                    sizeYLandscape = (sizeYLandscape + 2047) & ~0x7FF;
                }

                // Offset where the combined chroma plane starts from the base Y address
                imageBuffer.chromaOffsetPortrait = sizeYPortrait - minDimension * maxDimension;
                imageBuffer.chromaOffsetLandscape = sizeYLandscape - minDimension * maxDimension;
                // Offset from the base Y address to the Cb plane 
                imageBuffer.planarOffsetPortrait = imageBuffer.strideUPortrait * rowsPortrait / 2 - minDimension / 2 * maxDimension / 2;
                imageBuffer.planarOffsetLandscape = imageBuffer.strideULandscape * rowsLandscape / 2 - maxDimension / 2 * minDimension / 2;
            }
        }
        
        DeviceInfo device = new DeviceInfo();

        // The dimensions object is assigned by reference, so the DeviceInfo and this builder point
        // at the same DimensionsModel.
        device.dimensions = videoCodec.dimensions;
        device.audioCodecName = audioCodec.name;
        device.videoCodecName = videoCodec.name;
        device.mimeFormat = videoCodec.mimeFormat;
        device.colorFormat = videoCodec.colorFormat;
        device.swapUV = imageBuffer.swapUV;
        device.chromaOffsetPortrait = imageBuffer.chromaOffsetPortrait;
        device.chromaOffsetLandscape = imageBuffer.chromaOffsetLandscape;
        device.planarOffsetPortrait = imageBuffer.planarOffsetPortrait;
        device.planarOffsetLandscape = imageBuffer.planarOffsetLandscape;
        device.strideYPortrait = imageBuffer.strideYPortrait;
        device.strideUVPortrait = imageBuffer.strideUVPortrait;
        device.strideUPortrait = imageBuffer.strideUPortrait;
        device.strideVPortrait = imageBuffer.strideVPortrait;
        device.strideYLandscape = imageBuffer.strideYLandscape;
        device.strideUVLandscape = imageBuffer.strideUVLandscape;
        device.strideULandscape = imageBuffer.strideULandscape;
        device.strideVLandscape = imageBuffer.strideVLandscape;
        device.audioCreateByName = audioCodec.createByName;
        device.videoCreateByName = videoCodec.createByName;
        device.useHW2D = imageBuffer.useHW2D;
        device.testConfig = testConfig;
        device.disableDevice = disableDevice;

        device.unsupportedRenderers = new RendererRule[unsupportedRenderers.size()];
        for(int i = 0; i < unsupportedRenderers.size(); i++) {
            UnsupportedRenderer renderer = unsupportedRenderers.get(i);
            // RendererRule takes renderer, vendor and version in that order, the reverse of
            // addUnsupportedRenderer's parameters.
            RendererRule rule = new RendererRule(renderer.renderer, renderer.vendor, renderer.version);
            device.unsupportedRenderers[i] = rule;
        }

        return device;
    }

    /**
     * Each setter stores one value and returns this, so calls can be chained before build.
     */
    public DeviceInfoBuilderModel setConfigureVideo(boolean enable) {
        videoCodec.createByName = enable;
        return this;
    }
    
    public DeviceInfoBuilderModel setConfigureAudio(boolean enable) {
        audioCodec.createByName = enable;
        return this;
    }
    
    public DeviceInfoBuilderModel setEncoderName(String name) {
        videoCodec.name = name;
        return this;
    }
    
    public DeviceInfoBuilderModel setAudioEncoderName(String name) {
        audioCodec.name = name;
        return this;
    }
    
    /**
     * Stores a copy, so later changes to the caller's object do not reach this builder; a null
     * argument throws NullPointerException.
     */
    public DeviceInfoBuilderModel setEncoderDimensions(DimensionsModel dimensions) {
        videoCodec.dimensions = new DimensionsModel(dimensions.width, dimensions.height);
        return this;
    }
    
    public DeviceInfoBuilderModel setName(String name) {
        this.name = name;
        return this;
    }
        
    public DeviceInfoBuilderModel setColorFormat(int format) {
        videoCodec.colorFormat = format;
        return this;
    }
    
    /**
     * build overwrites the stride and offset setters' values when a positive padding rule and
     * dimensions are both present.
     */
    public DeviceInfoBuilderModel setStrideYPortrait(int stride) {
        imageBuffer.strideYPortrait = stride;
        return this;
    }
    
    public DeviceInfoBuilderModel setStrideYLandscape(int stride) {
        imageBuffer.strideYLandscape = stride;
        return this;
    }
    
    public DeviceInfoBuilderModel setStrideUVPortrait(int stride) {
        imageBuffer.strideUVPortrait = stride;
        return this;
    }
    
    public DeviceInfoBuilderModel setStrideUVLandscape(int stride) {
        imageBuffer.strideUVLandscape = stride;
        return this;
    }
    
    public DeviceInfoBuilderModel setStrideUPortrait(int stride) {
        imageBuffer.strideUPortrait = stride;
        return this;
    }
    
    public DeviceInfoBuilderModel setStrideULandscape(int stride) {
        imageBuffer.strideULandscape = stride;
        return this;
    }
    
    public DeviceInfoBuilderModel setStrideVPortrait(int stride) {
        imageBuffer.strideVPortrait = stride;
        return this;
    }
    
    public DeviceInfoBuilderModel setStrideVLandscape(int stride) {
        imageBuffer.strideVLandscape = stride;
        return this;
    }
    
    public DeviceInfoBuilderModel setChromaOffsetPortrait(int offset) {
        imageBuffer.chromaOffsetPortrait = offset;
        return this;
    }
    
    public DeviceInfoBuilderModel setChromaOffsetLandscape(int offset) {
        imageBuffer.chromaOffsetLandscape = offset;
        return this;
    }
    
    public DeviceInfoBuilderModel setPlanarOffsetPortrait(int offset) {
        imageBuffer.planarOffsetPortrait = offset;
        return this;
    }
    
    public DeviceInfoBuilderModel setPlanarOffsetLandscape(int offset) {
        imageBuffer.planarOffsetLandscape = offset;
        return this;
    }

    public DeviceInfoBuilderModel setCircularBufferSize(int size) {
        this.circularBufferSize = size;
        return this;
    }

    public DeviceInfoBuilderModel setTargetFrameTime(double time) {
        this.targetFrameTime = time;
        return this;
    }
    
    public DeviceInfoBuilderModel setTestConfig(boolean flag) {
        this.testConfig = flag;
        return this;
    }
    
    public DeviceInfoBuilderModel setSwapUV(boolean enable) {
        imageBuffer.swapUV = enable;
        return this;
    }
    
    public DeviceInfoBuilderModel setMimeFormat(String format) {
        videoCodec.mimeFormat = format;
        return this;
    }
    
    public DeviceInfoBuilderModel setUseHW2D(boolean flag) {
        imageBuffer.useHW2D = flag;
        return this;
    }
    
    /**
     * Takes an OR of the three class flags; any positive value makes build try to derive the
     * strides and offsets.
     */
    public DeviceInfoBuilderModel setCodecPaddingRule(final int rule) {
        imageBuffer.paddingRule = rule;
        return this;
    }
    
    public DeviceInfoBuilderModel setDisableDevice(final boolean flag) {
        disableDevice = flag;
        return this;
    }

    /**
     * Appends one entry, keeping duplicates; the parameters come version first, unlike the field
     * order.
     */
    public DeviceInfoBuilderModel addUnsupportedRenderer(final String version, final String vendor, final String renderer) {
        UnsupportedRenderer unsupportedRenderer = new UnsupportedRenderer();
        unsupportedRenderer.renderer = renderer;
        unsupportedRenderer.vendor = vendor;
        unsupportedRenderer.version = version;
        unsupportedRenderers.add(unsupportedRenderer);
        return this;
    }
}
