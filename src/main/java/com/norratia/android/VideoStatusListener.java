/*
 * Adds two callbacks, for a VoiceTrack whose local processing succeeded or failed, on top of every
 * UploadListener method.
 */
package com.norratia.android;

import com.norratia.android.core.VoiceTrack;

/**
 * Upload events plus the end of the local processing of a recorded video.
 */
public interface VideoStatusListener extends UploadListener {
    void localVideoReady(VoiceTrack video);

    void localVideoFailed(VoiceTrack video);
}
