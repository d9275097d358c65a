/*
 * Holds the video and voice track URIs the replay player needs.
 */
package com.norratia.android.server.model.intents;

/**
 * Sent as JSON in the "serialized" extra of ReplayActivity.
 */
public class ReplayVideoPlayerIntentModel {
    public String video_uri;
    public String voice_uri;
}
