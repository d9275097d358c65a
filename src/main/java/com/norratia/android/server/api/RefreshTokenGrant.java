/*
 * Immutable wrapper around one grant string, read back by getValue. The class also carries the
 * static markRead call, which builds a JSON body and posts it through VideoApi.execute, returning
 * null on failure.
 */
package com.norratia.android.server.api;

import com.google.gson.JsonObject;
import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.field.SdkPostRequest;
import com.norratia.android.server.model.sdk.GenericResponseModel;

/**
 * An OAuth grant value (an authorization code or a refresh token) passed to an authenticator.
 */
public final class RefreshTokenGrant {
    private final String value;

    public RefreshTokenGrant(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Asks the server to mail a password reset: POST /sdk/v1/account/resetpassword with
     * {"username_or_email"}.
     */
    public static GenericResponseModel markRead(String usernameOrEmail) {
        // JsonObject escapes quotes and other special characters in the input, so the body stays
        // valid JSON; a null argument is written as JSON null.
        JsonObject body = new JsonObject();
        body.addProperty("username_or_email", usernameOrEmail);
        return VideoApi.execute(new SdkPostRequest("/sdk/v1/account/resetpassword", body.toString()),
                GenericResponseModel.class);
    }
}
