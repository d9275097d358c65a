/*
 * Downloads an APK through the system DownloadManager into the public "download" directory under
 * the fixed name temp.apk, first deleting any temp.apk left there. If the request cannot be
 * queued, the user gets a toast and a statistics event is logged.
 */
package com.duowan.groundhog.mctools.activity.web;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;

public class ApkDownloadHelper {
	private Context context;

	public ApkDownloadHelper(Context context) {
		this.context = context;
	}

	public void downloadApk(String url) {
		DownloadManager systemDownloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// Also creates the public "download" directory if it is missing, so the existence check
		// and delete below work on a real path.
		final String directory = getDownloadDirectory("download");
		File tempFile = new File(directory + "/temp.apk");
		// Deleted first so the fixed destination name below is not already taken by an older file.
		if (tempFile.exists()) {
			tempFile.delete();
		}

		DownloadManager.Request downRequest = new DownloadManager.Request(Uri.parse(url));
		downRequest.setDestinationInExternalPublicDir("download", "temp.apk");
		downRequest.allowScanningByMediaScanner();
		downRequest.setTitle("");
		downRequest.setDescription("应用正在下载中, 请稍后");
		// The notification stays after the download finishes, not only while it runs.
		downRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);// 系统通知栏可显示下载进度
		try {
			systemDownloader.enqueue(downRequest);
		} catch (Exception e) {
			ToastUtil.showToast(context, "系统下载插件出现错误，无法下载");
			StatisticsUtil.onEvent(context, "system_download_manager_disable", "");
		}
	}

	private String getDownloadDirectory(String type) {
		File file = Environment.getExternalStoragePublicDirectory(type);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
}
