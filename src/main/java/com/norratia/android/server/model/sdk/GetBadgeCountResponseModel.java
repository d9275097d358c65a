/*
 * Holds the badge count from the server, zero until set.
 */
package com.norratia.android.server.model.sdk;

public class GetBadgeCountResponseModel {
    public int count;
}
