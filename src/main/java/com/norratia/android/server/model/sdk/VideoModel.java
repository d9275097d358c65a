/*
 * Parsed video with its owner, counters, flags, tags and playback URL.
 */
package com.norratia.android.server.model.sdk;

import java.util.List;

/**
 * One video of a feed. upload_time is in epoch seconds, duration in seconds.
 */
public class VideoModel {
    public String video_id;
    public int clip_id;
    public String title;
    public String description;
    public long upload_time;
    public double duration;
    public UserModel user;
    public int view_count;
    public int like_count;
    public int comment_count;
    public boolean is_user_liking;
    public boolean voice_overlay;
    public boolean featured;
    public boolean user_private;
    public String mp4_video_url;
    /**
     * Starts as an empty object, so thumbnails.regular can be read without first checking
     * thumbnails for null.
     */
    public ThumbnailsModel thumbnails = new ThumbnailsModel();
    public List<String> tags;

    public static class ThumbnailsModel {
        public String regular;
    }
}
