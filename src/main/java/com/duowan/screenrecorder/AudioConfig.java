package com.duowan.screenrecorder;

/**
 * Where AudioRecorder writes the recording's sound (AAC in ADTS frames).
 */
public class AudioConfig {
    public static String audioFilePath = RecorderApi.OUTPUT_DIR + "/audio.aac";
}
