package com.duowan.screenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Recorder for devices without MediaProjection (before Android 5): the native ffmpeg (FFmpegJNI)
 * grabs the framebuffer into a temp file, and saving copies it into the timestamp-named mp4 in
 * OUTPUT_DIR. Needs no capture permission. Stop order as FloatRecordController uses it: start()
 * ends the grab, setListener() saves, stop() removes the temp file.
 */
public class NorratiaScreenRecorder implements RecorderApi {
    private static final String TEMP_PATH = RecorderApi.OUTPUT_DIR + "/video.tmp";

    private final Activity activity;
    private int quality = RecorderApi.VIDEO_QUALITY_HIGH;
    private int recordingState = 0;
    private String outputName;

    public NorratiaScreenRecorder(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int setFrameRate(int quality) {
        this.quality = quality;
        return 0;
    }

    @Override
    public String getOutputPath() {
        return null;
    }

    @Override
    public synchronized int onActivityResult(int resultCode, Intent data) {
        if (recordingState != 0) {
            return 0;
        }
        recordingState = 1;
        stop();
        new File(RecorderApi.OUTPUT_DIR).mkdirs();
        outputName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
        int fps = quality == RecorderApi.VIDEO_QUALITY_LOW ? 15 : 24;
        FFmpegJNI.ffmpeg_start("ffmpeg -f fbdev -framerate " + fps + " -i /dev/graphics/fb0 -vcodec mpeg4 -y " + TEMP_PATH);
        return 0;
    }

    @Override
    public void start() {
        FFmpegJNI.ffmpeg_clear();
    }

    @Override
    public synchronized int setListener(RecorderApi.StateListener listener) {
        if (null != listener) {
            listener.onStateChanged(0);
        }
        if (recordingState == 0) {
            return 0;
        }
        recordingState = 0;
        if (!new File(TEMP_PATH).exists()) {
            Log.e("NorratiaScreenRecorder", "video file is not generated");
            return -2;
        }
        int ret = FFmpegJNI.ffmpeg_run("ffmpeg -i " + TEMP_PATH + " -vcodec copy -y " + RecorderApi.OUTPUT_DIR + "/" + outputName);
        if (null != listener) {
            listener.onStateChanged(100);
        }
        return ret < 0 ? -1 : 0;
    }

    @Override
    public synchronized int getState() {
        if (recordingState == 0) {
            return -1;
        }
        FFmpegJNI.ffmpeg_clear();
        recordingState = 0;
        return 0;
    }

    @Override
    public String getErrorMessage() {
        return outputName;
    }

    @Override
    public void stop() {
        new File(TEMP_PATH).delete();
    }
}
