/*
 * Builds the signed unfollow request; the body is an empty JSON object and the user id goes
 * unencoded into the path.
 */
package com.norratia.android.server.model.field;

/**
 * Stops following a user: POST /sdk/v1/user/{id}/unfollow.
 */
public final class NotificationDetailRequest extends SdkPostRequest {
    public NotificationDetailRequest(String userId) {
        super("/sdk/v1/user/" + userId + "/unfollow", "{}");
    }
}
