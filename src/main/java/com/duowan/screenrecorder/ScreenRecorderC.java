/*
 * Records the screen by feeding a MediaProjection virtual display into the input surface of an
 * H.264 MediaCodec encoder, while MediaMuxerThread writes the encoded output to a timestamped MP4
 * in OUTPUT_DIR. getOutputPath requests capture consent, onActivityResult builds the encoder,
 * projection and display and starts the writer, and setListener stops them and checks that a
 * non-empty file was produced. recordingState, changed only inside synchronized methods, blocks a
 * second start until a stop or a failed projection resets it.
 */
package com.duowan.screenrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenRecorderC implements RecorderApi {
  private static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();
  static {
    ROTATION_DEGREES.append(Surface.ROTATION_0, 90);
    ROTATION_DEGREES.append(Surface.ROTATION_90, 0);
    ROTATION_DEGREES.append(Surface.ROTATION_180, 270);
    ROTATION_DEGREES.append(Surface.ROTATION_270, 180);
  }
  private MediaProjectionManager projectionManager;
  private MediaCodec encoder;
  private MediaProjection mediaProjection;
  private VirtualDisplay virtualDisplay;
  private int recordingState = 0;
  private int densityDpi;
  /**
   * Fixed capture size used for both the encoder format and the virtual display, so the two agree.
   */
  private static int videoWidth = 1280;
  private static int videoHeight = 720;
  private String outputName;
  private MediaMuxerThread writer;
  /**
   * Defaults to high; setFrameRate changes it for the next start.
   */
  private int quality = RecorderApi.VIDEO_QUALITY_HIGH;
  private boolean enabled = true;
  private Activity activity;

  public ScreenRecorderC(Activity activity) {
    this.activity = activity;
    // The projection manager, display metrics and consent request all come from this Activity.
    projectionManager = (MediaProjectionManager) this.activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
  }

  @Override
  public int setFrameRate(int quality) {
    this.quality = quality;
    return 0;
  }

  @Override
  public String getOutputPath() {
    Log.d("ScreenRecorderC", "sendScreenCaptureIntent");
    if (null == projectionManager) {
      return "mProjectionManager is null";
    }
    try {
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
    Log.d("ScreenRecorderC", "startRecording, resultCode:" + resultCode + ", Intent:" + intent);
    if (recordingState != 0) {
      Log.d("ScreenRecorderC", "isRecording != 0");
      return 0;
    }

    recordingState = 1;

    stop();

    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    densityDpi = metrics.densityDpi;

    File saveDir = new File(RecorderApi.OUTPUT_DIR);
    if (!saveDir.exists()) {
      saveDir.mkdirs();
    }

    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
    // Output name from the current time; getErrorMessage returns it and the writer uses it as the
    // file name.
    outputName = format.format(new Date(System.currentTimeMillis())) + ".mp4";
    MediaFormat mediaFormat;

    try {
      encoder = MediaCodec.createEncoderByType("video/avc");
    } catch (Exception  e) {
      Log.d("ScreenRecorderC", "createByCodecName error");
      // This return leaves recordingState at 1, so later start requests hit the guard above until
      // a stop resets it.
      return -1;
    }
    MediaFormat mediaFormatDefault = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);

    // All levels use 1280x720, surface input and a keyframe every second; bit rate is 5, 3 or 1
    // Mbit/s and frame rate 30, 30 or 24. Any other quality uses the bare default format.
    if (this.quality == RecorderApi.VIDEO_QUALITY_HIGH) {
      mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
      mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
      mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 5000000);
      mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
      mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
    } else if (this.quality == RecorderApi.VIDEO_QUALITY_MEDIUM){
      mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
      mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
      mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 3000000);
      mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
      mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
    } else if (this.quality == RecorderApi.VIDEO_QUALITY_LOW) {
      Log.d("ScreenRecorderC", "VIDEO_QUALITY_LOW");
      mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
      mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
      mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1000000);
      mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
      mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
    } else {
      mediaFormat = mediaFormatDefault;
    }

    // MediaCodec fixes this order: configure, then createInputSurface, which is only allowed
    // between configure and start, then start.
    encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    Surface surface = encoder.createInputSurface();
    encoder.start();
    mediaProjection = projectionManager.getMediaProjection(resultCode, intent);
    // Without a projection, the encoder and surface are released and the state is reset so a new
    // start can run.
    if (null == mediaProjection) {
      Log.e("ScreenRecorderC", "Create getMediaProjection error!");
      encoder.stop();
      encoder.release();
      surface.release();
      recordingState = 0;
      return -1;
    }

    virtualDisplay = mediaProjection.createVirtualDisplay("MC_ScreenRecorder",
        videoWidth, videoHeight, densityDpi,
        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
        surface, null, null);

    // The writer drains the already started encoder into OUTPUT_DIR plus the name from
    // getErrorMessage.
    writer = new MediaMuxerThread(null, encoder, RecorderApi.OUTPUT_DIR + "/" + getErrorMessage());
    writer.startRecording();
    return 0;
  }

  @Override
  public synchronized int setListener(RecorderApi.StateListener listener) {
    Log.d("ScreenRecorderC", "stopRecording");
    if (null != listener) {
      listener.onStateChanged(0);
    }
    // Returns -2 and resets the state when nothing is being recorded.
    if (null == mediaProjection) {
      recordingState = 0;
      return -2;
    }

    // The writer stops first, then the display and projection are released.
    writer.stopRecording();

    if (null != virtualDisplay) {
      virtualDisplay.release();
      virtualDisplay = null;
    }
    if (null != mediaProjection) {
      mediaProjection.stop();
      mediaProjection = null;
    }

    if (null != listener) {
      // 100 is sent before the output file is checked, so it does not mean success; the return
      // value does.
      listener.onStateChanged(100);
    }
    recordingState = 0;

    try {
      // Waits 1 s before the file check.
      Thread.sleep(1000);
    } catch (Exception e) {
    }

    File videoFile = new File(RecorderApi.OUTPUT_DIR + "/" + getErrorMessage());

    // Success needs the file to exist and be non-empty; otherwise the file is deleted and -1
    // returned.
    if (videoFile.exists() && videoFile.length() > 0L) {
      return 0;
    }
    Log.e("ScreenRecorderC", "output file is not generated");
    videoFile.delete();
    recordingState = 0;
    return -1;
  }
  @Override
  public synchronized int getState() {
    // Same teardown as setListener with no listener; its result is dropped and 0 is always
    // returned.
    setListener(null);
    return 0;
  }
  @Override
  public String getErrorMessage() {
    return outputName;
  }
  @Override
  public void start() {
  }
  @Override
  public void stop() {
  }
}
