// Stand-in for the app's native ffmpeg encoder (libffmpeg through JNI, a device library for Android
// that no registry serves with these entry points): every command fails at once (-1), so no output
// file is made, and no command is ever running (progress -1).
package com.duowan.screenrecorder;

public class FFmpegJNI {
    public static int ffmpeg_run(String command) {
        return -1;
    }

    public static void ffmpeg_start(String command) {
    }

    public static int ffmpeg_progress() {
        return -1;
    }

    public static void ffmpeg_clear() {
    }
}
