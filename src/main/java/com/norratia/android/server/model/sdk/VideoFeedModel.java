/*
 * next_page goes back as the page argument of VideoFeedRequest to fetch what follows.
 */
package com.norratia.android.server.model.sdk;

import java.util.List;

/**
 * One page of a feed: its videos, the cursor of the next page and the feed's total count.
 */
public class VideoFeedModel {
    public List<VideoModel> video_list;
    public String next_page;
    public int total;
}
