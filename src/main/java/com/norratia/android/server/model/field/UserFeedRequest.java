/*
 * Builds two unrelated signed GETs that share only the base class.
 */
package com.norratia.android.server.model.field;

/**
 * GET of a user list or of one notification.
 */
public final class UserFeedRequest extends SdkGetRequest {
    /**
     * Followers of a user: GET /sdk/v1/user/{id}/followers[?page=cursor].
     */
    public UserFeedRequest(String userId, String page) {
        // A null page leaves the query off; the user id goes unencoded into the path, unlike the
        // feed id in VideoFeedRequest.
        super(query("/sdk/v1/user/" + userId + "/followers", "page", page));
    }

    /**
     * One notification: GET /sdk/v1/account/notifications/{id}.
     */
    public UserFeedRequest(String notificationId) {
        super("/sdk/v1/account/notifications/" + notificationId);
    }
}
