/*
 * Wraps a single codec info string in a field named codec_info.
 */
package com.norratia.android.server.model.data;

public class CodecRequestEntityModel {
    public String codec_info;

    public CodecRequestEntityModel(String codecInfo) {
        this.codec_info = codecInfo;
    }
}
