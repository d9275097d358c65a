/*
 * Builds the signed like request, an empty JSON object posted to the video's path.
 */
package com.norratia.android.server.model.field;

/**
 * Likes a video: POST /sdk/v1/video/{id}/like.
 */
public final class PageRequest extends SdkPostRequest {
    public PageRequest(String videoId) {
        super("/sdk/v1/video/" + videoId + "/like", "{}");
    }
}
