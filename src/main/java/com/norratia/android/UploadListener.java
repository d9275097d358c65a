/*
 * Callback contract for one upload, with each call naming the upload by an id string. It covers
 * the overall start, a completion ratio, the separate video and voice parts, the end result, the
 * server video id received and the chosen share targets.
 */
package com.norratia.android;

import com.norratia.android.server.model.sdk.ShareModel;

import java.util.List;

/**
 * Upload progress of a recorded video, keyed by its local capture id.
 */
public interface UploadListener {
    void uploadStarted(String uploadId, int state);

    void uploadProgressed(String uploadId, float ratioCompleted);

    void uploadFinished(String uploadId);

    void uploaderDone(String uploadId, boolean success);

    void videoUploadStarted(String uploadId);

    void videoUploadFinished(String uploadId);

    void voiceUploadStarted(String uploadId);

    void voiceUploadFinished(String uploadId);

    void receivedVideoId(String captureId, String videoId);

    void shareTo(List<ShareModel> targets, String captureId, String description);
}
