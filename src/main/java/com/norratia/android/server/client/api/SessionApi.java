/*
 * Sends the sign-out call as a signed POST with an empty JSON object and returns the
 * GenericResponseModel that VideoApi.execute gives back.
 */
package com.norratia.android.server.client.api;

import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.field.SdkPostRequest;
import com.norratia.android.server.model.sdk.GenericResponseModel;

/**
 * Ends the signed-in session on the server: POST /sdk/v1/account/logout.
 */
public final class SessionApi {
    public static GenericResponseModel logout() {
        // The request is already prepared and signed when its constructor returns, before VideoApi
        // runs it.
        return VideoApi.execute(new SdkPostRequest("/sdk/v1/account/logout", "{}"), GenericResponseModel.class);
    }
}
