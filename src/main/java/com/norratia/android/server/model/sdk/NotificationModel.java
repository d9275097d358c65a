/*
 * Parsed notification, with nested types for the bold text ranges and the tap action.
 */
package com.norratia.android.server.model.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * One notification: its text with the ranges to show in bold, the user whose letter is shown,
 * its age (epoch seconds) and what tapping it opens.
 */
public class NotificationModel {
    public String id;
    public String text;
    public boolean read;
    public long timestamp;
    public UserModel icon_user;
    public String thumbnail_url;
    public Action action;
    /**
     * Starts as an empty list rather than null, so it can be walked when no ranges arrive.
     */
    public List<TextRange> bolding_text_indexes = new ArrayList<TextRange>();

    public static class TextRange {
        /**
         * A range begins at character index start and spans count characters; start 0 with count 5
         * covers the first five.
         */
        public int start;
        public int count;
    }

    public static class Action {
        public Type action_type;
        public String video_id;
        public String user_id;

        public static enum Type {
            VIDEO, USER, URL;
        }
    }
}
