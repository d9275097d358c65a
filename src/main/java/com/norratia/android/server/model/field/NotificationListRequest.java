/*
 * Builds a signed GET for a notifications page; a null page sends the bare path without a page
 * parameter.
 */
package com.norratia.android.server.model.field;

/**
 * One page of the account's notifications: GET /sdk/v1/account/notifications[?page=cursor].
 */
public final class NotificationListRequest extends SdkGetRequest {
    public NotificationListRequest(String page) {
        super(query("/sdk/v1/account/notifications", "page", page));
    }
}
