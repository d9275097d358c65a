/*
 * Builds signed account POSTs where each constructor only picks the path and JSON body, and
 * SdkPostRequest does the preparing and signing.
 */
package com.norratia.android.server.model.field;

import com.google.gson.JsonObject;

/**
 * POST to the account API: sign-in with a name and password, or marking one notification read.
 */
public final class AuthRequest2 extends SdkPostRequest {
    /**
     * Sign-in: POST /sdk/v1/account/login with {"username", "password"}.
     */
    public AuthRequest2(String userName, String password) {
        super("/sdk/v1/account/login", credentials(userName, password));
    }

    /**
     * Marks a notification read: POST /sdk/v1/account/notifications/{id}/read.
     */
    public AuthRequest2(String notificationId) {
        // The id goes into the path unencoded; URI.create in the base constructor throws on
        // characters not allowed in a URI.
        super("/sdk/v1/account/notifications/" + notificationId + "/read", "{}");
    }

    /**
     * Building the body with JsonObject escapes quotes and other special characters in the name or
     * password instead of breaking the JSON.
     */
    private static String credentials(String userName, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("username", userName);
        body.addProperty("password", password);
        return body.toString();
    }
}
