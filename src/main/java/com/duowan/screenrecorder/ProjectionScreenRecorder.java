package com.duowan.screenrecorder;

/**
 * A recorder that captures through MediaProjection: it first asks for the screen-capture
 * permission (getOutputPath sends the request) and starts in onActivityResult with its answer.
 */
public interface ProjectionScreenRecorder extends RecorderApi {
}
