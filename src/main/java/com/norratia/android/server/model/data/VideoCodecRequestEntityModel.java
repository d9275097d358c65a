/*
 * Request body pairing the codec information, flattened to one string, with a token.
 */
package com.norratia.android.server.model.data;

import org.json.JSONObject;

/**
 * The formats are sent as the JSON text of DeviceWhitelist.toJson().
 */
public class VideoCodecRequestEntityModel {
    public String codec_info;
    public String token;

    public VideoCodecRequestEntityModel(JSONObject codecInfo, String token) {
        // The JSON object is stored as its text, so the body carries it as a string value; a null
        // codecInfo throws here.
        this.codec_info = codecInfo.toString();
        this.token = token;
    }
}
