package com.duowan.screenrecorder;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the microphone as AAC (ADTS) into AudioConfig.audioFilePath while the screen is recorded.
 */
public class AudioRecorder {
    private MediaRecorder recorder;

    public void startRecording() {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setOutputFile(AudioConfig.audioFilePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e("AudioRecorder", "start error: " + e);
            release();
        }
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            Log.e("AudioRecorder", "stop error: " + e);
        }
        release();
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
