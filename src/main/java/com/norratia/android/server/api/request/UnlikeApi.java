/*
 * Posts an empty JSON body to the video's unlike path and returns the reply with an untyped
 * payload, or null on failure.
 */
package com.norratia.android.server.api.request;

import com.norratia.android.server.model.field.SdkPostRequest;
import com.norratia.android.server.model.sdk.GenericResponseModel;

public final class UnlikeApi {
    /**
     * POST /sdk/v1/video/{id}/unlike.
     */
    public static GenericResponseModel unlike(String videoId) {
        return VideoApi.executeStatus(new SdkPostRequest("/sdk/v1/video/" + videoId + "/unlike", "{}"));
    }
}
