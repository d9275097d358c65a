/*
 * Runs an FFmpeg command taken from the start intent's "command" extra through
 * FFmpegJNI.ffmpeg_start. Binding is not offered, since onBind returns null.
 */
package com.duowan.screenrecorder;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class FFmpegService extends Service {
	private static String TAG = "FFmpegService";
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");

		// A null intent or a missing command simply skips the native call.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			String command = bundle.getString("command");

			if (command != null)
				FFmpegJNI.ffmpeg_start(command);
		}

		// The start mode comes from the Service default.
		return super.onStartCommand(intent, flags, startId);
	}

}
