/*
 * Records the screen with MediaRecorder into a temporary H.264 file while AudioRecorder captures
 * sound separately, then joins the two with ffmpeg into a timestamped MP4. getOutputPath asks the
 * system for capture consent, and the consent result is passed to onActivityResult, which sets up
 * the recorder, projection and virtual display and starts recording. setListener ends capture,
 * checks both temp files and their durations, and runs the ffmpeg mux while a pooled task reports
 * progress to the listener; getState ends capture without muxing. recordingState is read and
 * written only inside synchronized methods and stays 1 from a start until setListener or getState
 * resets it.
 */
package com.duowan.screenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;

import com.selbezo.base.ExecutorEngine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenRecorderB implements RecorderApi {
  /**
   * Maps each Surface rotation constant to a degree value meant for the recorder's orientation
   * hint.
   */
  private static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();

  static {
    ROTATION_DEGREES.append(Surface.ROTATION_0, 90);
    ROTATION_DEGREES.append(Surface.ROTATION_90, 0);
    ROTATION_DEGREES.append(Surface.ROTATION_180, 270);
    ROTATION_DEGREES.append(Surface.ROTATION_270, 180);
  }

  private AudioRecorder audioRecorder;
  private MediaRecorder mediaRecorder;
  private MediaProjectionManager projectionManager;
  private MediaProjection mediaProjection;
  private MediaProjectionCallback callback;
  private VirtualDisplay virtualDisplay;

  /**
   * 0 while idle and 1 from the start of onActivityResult; a second start while it is 1 is
   * ignored.
   */
  private int recordingState = 0;
  private int densityDpi;
  /**
   * Timestamp name of the final MP4, rebuilt at each start and returned by getErrorMessage;
   * setListener writes the muxed file under this name in OUTPUT_DIR.
   */
  private String outputName;
  /**
   * One of the RecorderApi quality levels, read only at the next start, so a change during
   * recording applies to the following one.
   */
  private int quality;
  private Activity activity;
  /**
   * e.g. -absf aac_adtstoasc
   */
  private String audioFilterArgs;

  @Override
  public int setFrameRate(int quality) {
    this.quality = quality;
    return 0;
  }

  @Override
  public String getOutputPath() {
    Log.d("ScreenRecorderBFilter", "sendScreenCaptureIntent");
    if (null == projectionManager) {
      return "mProjectionManager is null";
    }
    try {
      // Request code 1000 opens the system consent screen; its resultCode and Intent must be
      // handed to onActivityResult, which needs them for getMediaProjection. Returns null on
      // success, otherwise an error text.
      activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), 1000);
      return null;
    } catch (Exception e) {
      if (null != e.getMessage()) {
        return e.getMessage();
      } else {
        return "mProjectionManager.createScreenCaptureIntent() error";
      }
    }
  }

  @Override
  public synchronized int onActivityResult(int resultCode, Intent intent) {
    Log.d("ScreenRecorderBFilter", "startRecording, resultCode:" + resultCode + ", Intent:" + intent);
    // A repeated start while recording returns 0 and leaves the running session untouched.
    if (recordingState != 0) {
      Log.d("ScreenRecorderBFilter", "isRecording != 0");
      return 0;
    }

    recordingState = 1;
    // Deletes the temp video and audio from any earlier run, so the existence checks in
    // setListener only see files from this session.
    stop();
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    densityDpi = metrics.densityDpi;

    File saveDir = new File(RecorderApi.OUTPUT_DIR);
    if (!saveDir.exists()) {
      saveDir.mkdirs();
    }

    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
    // Two starts within the same second produce the same name, and the later mux overwrites the
    // earlier file because the command passes -y.
    outputName = format.format(new Date(System.currentTimeMillis())) + ".mp4";

    mediaRecorder = new MediaRecorder();
    // MediaRecorder requires this order: video source before output format, and encoder, size and
    // bit rate only after the format; other orders throw IllegalStateException.
    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    // Video always goes to this fixed temp file; the file named by outputName exists only after
    // the mux in setListener.
    mediaRecorder.setOutputFile(RecorderApi.OUTPUT_DIR + "/video.tmp");
    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

    // All three levels record 1280x720 and differ only in bit rate (about 5.1, 3.1 or 2.0 Mbit/s)
    // and frame rate; any other quality value sets none of these.
    if (quality == RecorderApi.VIDEO_QUALITY_HIGH) {
      mediaRecorder.setVideoSize(1280, 720);
      mediaRecorder.setVideoEncodingBitRate(5120000);
      mediaRecorder.setVideoFrameRate(30);
    } else if (quality == RecorderApi.VIDEO_QUALITY_MEDIUM) {
      mediaRecorder.setVideoSize(1280, 720);
      mediaRecorder.setVideoEncodingBitRate(3072000);
      mediaRecorder.setVideoFrameRate(30);
    } else if (quality == RecorderApi.VIDEO_QUALITY_LOW) {
      mediaRecorder.setVideoSize(1280, 720);
      mediaRecorder.setVideoEncodingBitRate(2048000);
      mediaRecorder.setVideoFrameRate(24);
    }
    audioRecorder = new AudioRecorder();
    // Audio starts here, before mediaRecorder.start, so the audio track can lead the video;
    // setListener measures the length difference and seeks past it.
    audioRecorder.startRecording();
    if (audioRecorder instanceof AudioRecorder) {
      audioFilterArgs=" -absf aac_adtstoasc ";
    } else {
      audioFilterArgs=" ";
    }

    int currentRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    int mediaRecorderRotation = ROTATION_DEGREES.get(currentRotation + 90);

    mediaRecorder.setOrientationHint(mediaRecorderRotation);
    try {
      // getSurface is only valid after a successful prepare; a failure here is only logged, and
      // the later surface or start call then ends in the catch below.
      mediaRecorder.prepare();
    } catch (Exception e) {
      Log.e("ScreenRecorderBFilter", "prepare error");
      e.printStackTrace();
    }
    mediaProjection = projectionManager.getMediaProjection(resultCode, intent);

    try {
      callback = new MediaProjectionCallback();
      mediaProjection.registerCallback(callback, null);
      // The virtual display mirrors the screen at 1280x720 into the recorder's input surface;
      // start comes after the display exists so the surface is already receiving frames.
      virtualDisplay = mediaProjection.createVirtualDisplay("MainActivity", 1280, 720,
          densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
          mediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
      mediaRecorder.start();
    } catch (Exception e) {
      Log.e("ScreenRecorderBFilter", "start error");
    }
    // Returns 0 even when setup failed; such a failure shows up later in setListener as a missing
    // or too short temp file.
    return 0;
  }

  @Override
  public synchronized int setListener(final RecorderApi.StateListener listener) {
    Log.d("ScreenRecorderBFilter", "stopRecording");
    if (null != listener) {
      // The listener first gets 0, then percentages from the progress task, then 100 after the
      // mux.
      listener.onStateChanged(0);
    }
    if (null == mediaProjection) {
      return 0;
    }

    // Stops the recorder so the temp MP4 is finalized, then audio, then display and projection; an
    // exception in any step skips the remaining ones.
    try {
      if (null != mediaRecorder) {
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
      }
      if (null != audioRecorder) {
        audioRecorder.stopRecording();
        audioRecorder = null;
      }
      if (null != virtualDisplay) {
        virtualDisplay.release();
        virtualDisplay = null;
      }
      if (null != mediaProjection) {
        mediaProjection.unregisterCallback(callback);
        mediaProjection.stop();
        mediaProjection = null;
      }
    } catch (Exception e) {
      Log.e("ScreenRecorderBFilter", "media recorder stop error!");
    }

    try {
      // Waits 3 s before looking for the files, while still holding the object lock.
      Thread.sleep(3000);
    } catch (Exception e) {
    }

    final String videoPath = RecorderApi.OUTPUT_DIR + "/video.tmp";
    final String audioPath = AudioConfig.audioFilePath;

    // Return codes: -3 no audio file, -2 no video file, -1 unreadable or too short duration, 0
    // after muxing; each failure resets recordingState to 0.
    if (!new File(audioPath).exists()) {
      Log.e("ScreenRecorderBFilter", "audio file is not generated");
      recordingState = 0;
      return -3;
    }

    if (!new File(videoPath).exists()) {
      Log.e("ScreenRecorderBFilter", "video file is not generated");
      recordingState = 0;
      return -2;
    }

    final String outputFilePath = RecorderApi.OUTPUT_DIR + "/" + getErrorMessage();
    int timeOffset;
    final int totalTime;
    try {
      MediaMetadataRetriever retr = new android.media.MediaMetadataRetriever();
      retr.setDataSource(videoPath);
      String videoDuration = retr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
      Log.d("ScreenRecorderBFilter", "video duration:" + videoDuration);
      retr.setDataSource(audioPath);
      String audioDuration = retr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
      Log.d("ScreenRecorderBFilter", "audio duration:" + audioDuration);
      // A positive offset means audio is longer; e.g. audio 12500 ms and video 11000 ms give 1500.
      timeOffset = Integer.valueOf(audioDuration) - Integer.valueOf(videoDuration);

      // Both tracks must last at least 5000 ms, which also keeps totalTimeInSec at 5 or more in
      // the progress task, so its division never divides by zero.
      if (Integer.valueOf(audioDuration) < 5000) {
        Log.e("ScreenRecorderBFilter", "audio duration is too short!!!");
        recordingState = 0;
        return -1;
      }

      if (Integer.valueOf(videoDuration) < 5000) {
        Log.e("ScreenRecorderBFilter", "video duration is too short!!!");
        recordingState = 0;
        return -1;
      }
      // totalTime is the shorter of the two durations, matching -shortest in the command.
      totalTime = (Integer.valueOf(videoDuration) > Integer.valueOf(audioDuration) ? Integer.valueOf(audioDuration) : Integer.valueOf(videoDuration));
    } catch (Exception e) {
      Log.e("ScreenRecorderBFilter", "extract video/audio duration error");
      e.printStackTrace();
      recordingState = 0;
      return -1;
    }

    double timeOff = (double) timeOffset;
    timeOff = timeOff / 1000;
    // A gap of one second or more is only logged; the mux still runs.
    if (Math.abs(timeOff) >= 1) {
      Log.w("ScreenRecorderBFilter", "audio/video maybe not synchronized (audio duration - video duration = " + timeOff + ")" );
    }

    final String ffmpeg_cmd;
    // -ss applies to the first input: when audio is longer it goes first and is skipped ahead by
    // the gap (1500 ms gives -ss 1.5); otherwise the video goes first and is skipped by the
    // absolute gap. Both streams are copied without re-encoding.
    if (timeOff > 0) {
      ffmpeg_cmd = "ffmpeg "
          + " -ss " + Math.abs(timeOff)
          + " -i " + audioPath + " -i " + videoPath
          + " -shortest -vcodec copy -acodec copy "
          + " " + audioFilterArgs + " -y " + outputFilePath;
    } else {
      ffmpeg_cmd = "ffmpeg "
          + " -ss " + Math.abs(timeOff)
          + " -i " + videoPath + " -i " + audioPath
          + " -shortest -vcodec copy -acodec copy "
          + " " + audioFilterArgs + " -y " + outputFilePath;
    }

    // Polls once a second while ffmpeg_progress is non-negative and turns elapsed seconds into a
    // percent; e.g. 3 s into a 10000 ms total gives 100 * 3 / 10 = 30.
    ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        FFmpegJNI.ffmpeg_clear();

        int elapsedTime;

        int totalTimeInSec = (totalTime / 1000);
        while (FFmpegJNI.ffmpeg_progress() >= 0) {
          elapsedTime = FFmpegJNI.ffmpeg_progress();
          if (elapsedTime > 0) {
            int percent = 100 * elapsedTime / totalTimeInSec;
            if (null != listener) {
              listener.onStateChanged(percent);
            }
          }
          try {
            Thread.sleep(1000);
          } catch (Exception e) {
          }
        }
      }
    });

    Log.d("ScreenRecorderBFilter", "ffmpeg_run:" + ffmpeg_cmd + " ...");
    // The mux is started on the calling thread while the lock is held; 100 is sent after this call
    // returns.
    FFmpegJNI.ffmpeg_run(ffmpeg_cmd);
    Log.d("ScreenRecorderBFilter", "ffmpeg_run:" + ffmpeg_cmd + " END");
    if (null != listener) {
      listener.onStateChanged(100);
    }

    recordingState = 0;
    return 0;
  }

  @Override
  public synchronized int getState() {
    // Returns -1 when idle; otherwise tears down capture like setListener but without the wait,
    // file checks or mux, so the temp files stay in place.
    if (recordingState == 0) {
      return -1;
    }

    if (null == mediaProjection) {
      return 0;
    }

    try {
      if (null != mediaRecorder) {
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
      }
      if (null != audioRecorder) {
        audioRecorder.stopRecording();
        audioRecorder = null;
      }
      if (null != virtualDisplay) {
        virtualDisplay.release();
        virtualDisplay = null;
      }
      if (null != mediaProjection) {
        mediaProjection.unregisterCallback(callback);
        mediaProjection.stop();
        mediaProjection = null;
      }
    } catch (Exception e) {
      Log.e("ScreenRecorderBFilter", "media recorder stop error!");
    }

    recordingState = 0;
    return 0;
  }

  @Override
  public void start() {
    // Only calls ffmpeg_clear; capture itself begins in onActivityResult.
    FFmpegJNI.ffmpeg_clear();
  }

  @Override
  public String getErrorMessage() {
    // Name from the latest start, or null if none has run.
    return outputName;
  }

  @Override
  public void stop() {
    File videoFile = new File(RecorderApi.OUTPUT_DIR + "/video.tmp");
    if (videoFile.exists()) {
      videoFile.delete();
    }
    File audioFile = new File(AudioConfig.audioFilePath);
    // The audio file is deleted without an existence check; File.delete simply returns false when
    // it is absent.
    audioFile.delete();
  }

  /**
   * Only logs when the projection stops; the recorder and display are left to setListener or
   * getState.
   */
  private class MediaProjectionCallback extends MediaProjection.Callback {
    @Override
    public void onStop() {
      Log.v("ScreenRecorderBFilter", "MediaProjectionCallback onStop()");
    }
  }
}
