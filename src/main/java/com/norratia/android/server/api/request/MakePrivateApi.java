/*
 * Sends one POST with an empty JSON object as its body; the reply is parsed with an untyped
 * payload, or is null on failure.
 */
package com.norratia.android.server.api.request;

import com.norratia.android.server.model.field.SdkPostRequest;
import com.norratia.android.server.model.sdk.GenericResponseModel;

public final class MakePrivateApi {
    /**
     * POST /sdk/v1/account/video/{id}/private.
     */
    public static GenericResponseModel makePrivate(String videoId) {
        return VideoApi.executeStatus(new SdkPostRequest("/sdk/v1/account/video/" + videoId + "/private", "{}"));
    }
}
