package com.duowan.screenrecorder;

import android.util.Log;

/**
 * Stand-in for the native ffmpeg encoder (libffmpeg through JNI), a device piece this build does
 * not have. It lets the recorders run: every command fails at once (ffmpeg_run returns -1), so no
 * output file is made, and ffmpeg_progress answers -1 (no command running).
 */
public class FFmpegJNI {
    private static volatile int progress = -1;

    /**
     * Runs an ffmpeg command line to its end; 0 on success.
     */
    public static int ffmpeg_run(String command) {
        Log.w("FFmpegJNI", "native ffmpeg not available, command not run: " + command);
        progress = -1;
        return -1;
    }

    /**
     * Starts an ffmpeg command line in the background.
     */
    public static void ffmpeg_start(String command) {
        ffmpeg_run(command);
    }

    /**
     * Seconds of media the running command has processed, -1 when none runs.
     */
    public static int ffmpeg_progress() {
        return progress;
    }

    /**
     * Ends a background command and forgets its progress.
     */
    public static void ffmpeg_clear() {
        progress = -1;
    }
}
