/*
 * The feed id is encoded before it enters the path, so slashes or spaces in it stay within one
 * segment.
 */
package com.norratia.android.server.model.field;

/**
 * One page of a custom feed: GET /sdk/v1/feed/{feedId}[?page=cursor].
 */
public final class VideoFeedRequest extends SdkGetRequest {
    public VideoFeedRequest(String feedId, String page) {
        super(query("/sdk/v1/feed/" + android.net.Uri.encode(feedId), "page", page));
    }
}
