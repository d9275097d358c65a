/*
 * Adds a completion query to the platform MediaController player interface.
 */
package com.norratia.android.ui.adapter;

import android.widget.MediaController;

/**
 * Player driven by the playback controls; isCompleted tells a finished video from a paused one.
 */
public interface PlaybackControl extends MediaController.MediaPlayerControl {
    boolean isCompleted();
}
