/*
 * Service that downloads videos one at a time and queues the rest. onStartCommand reads the
 * request extras, picks a storage volume with enough space, then creates or finds the persisted
 * VideoDownLoadItem and passes it to startDownload. startDownload needs Wi-Fi, then either runs a
 * DownloadTask or adds the item to the pending queue. The task reports back through onProgress and
 * onFinished, which store progress, update the DownloadNotifier, broadcast
 * "duowan_video_download_update_ui" and start the next pending item. As the notifier calls pair
 * them, status 1 is finished, 2 paused, 3 waiting and 4 downloading.
 */
package com.duowan.groundhog.mctools.activity.web.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.StorageUtil;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.persistence.VideoDownLoadItem;
import com.selbezo.persistence.VideoDownloadDao;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.PreferenceHolder;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoDownloadService extends Service implements DownloadTask.DownloadListener2 {
	private final IBinder binder = new LocalBinder();
	private Context context;
	private VideoDownloadDao itemStore;

	private DownloadNotifier notifier;

	/**
	 * Keyed by URL; startDownload only adds when the map is empty, so it holds the one running
	 * task.
	 */
	public HashMap<String, DownloadTask> runningTasks = new HashMap<String, DownloadTask>();
	/**
	 * FIFO queue of waiting items (status 3); the front entry starts when a task stops or
	 * finishes.
	 */
	private List<VideoDownLoadItem> pendingItems = new ArrayList<VideoDownLoadItem>();

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		itemStore = new VideoDownloadDao(context);
		notifier = new DownloadNotifier(context);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is the redelivery after a restart; 0 is START_STICKY_COMPATIBILITY.
		if (intent == null) {
			return 0;
		}
		String name = intent.getStringExtra("title");
		String url = intent.getStringExtra("uri");
		String image = intent.getStringExtra("image");
		long size = intent.getLongExtra("size", 0);
		String vid = intent.getStringExtra("");
		int definition = intent.getIntExtra("definition", 0);
		if (url != null) {
			// A URL that is already downloading is ignored without a message.
			if (!runningTasks.containsKey(url)) {
				// With the preference on (default true) a writable volume is tried first, falling
				// back to the primary one.
				boolean isSdSelected = PreferenceHolder.VideoPrefs.getVideoStoreSd(this, true);
				StorageUtil.StorageVolume volume = null;
				if (isSdSelected)
					volume = StorageUtil.getWritableVolume(context);
				if (null == volume) {
					volume = StorageUtil.getPrimaryVolume(context);
				}
				if (null == volume) {
					// 没有可用的存储，不下载
				} else if (volume.getAvailableBytes() <= size) {
					ToastUtil.showToast(context, getResources().getString(
							volume.isRemovable() ? R.string.video_download_sdcard_no_space
									: R.string.video_download_phone_no_space));
				} else {
					// Removable volumes use the app data folder on that volume, emulated ones the
					// parent of the external cache directory, others the internal data directory,
					// each with "/videos" appended.
					String path = volume.isRemovable() ? (volume.getPath() + "/Android/data/" + context
							.getPackageName() + "/videos") : volume.isEmulated() ? context.getExternalCacheDir()
									.getParent() + "/videos" : context.getFilesDir().getParent() + "/videos";
									// Found by video id, so a repeated request reuses the stored
									// item; an unfinished one restarts and a finished one
									// (progress 100) only shows a toast.
									VideoDownLoadItem item = itemStore.findByVid(vid);
									if (null == item) {
										item = new VideoDownLoadItem();
										item.setUrl(url);
										item.setVid(vid);
										item.setSize(size);
										item.setName(name);
										item.setImageUrl(image);
										item.setStatus(2);
										item.setCreateTime(System.currentTimeMillis());
										item.definitionType = definition;
										File file = new File(path);
										if (!file.exists() && !file.mkdirs()) {
											ToastUtil.showToast(context, "不能创建目录,下载失败");
										} else {
											// The file name is the URL's last path segment, e.g.
											// ".../media/clip.mp4" gives "clip.mp4".
											item.setAddress(file.getAbsolutePath() + "/"
													+ url.substring(url.lastIndexOf("/") + 1));
											itemStore.save(item);
											startDownload(item);

											String currDefinition = PreferenceHolder.VideoPrefs.getDownloadDefinition(this, "");
											String definitionName = VideoQualityUtil.resolutionNameOf(definition);
											// Shows the plain "added" message when the definition
											// has no name or matches the preferred one; otherwise
											// it says which definition is downloaded instead.
											if (TextUtil.isEmpty(definitionName) || currDefinition.equals(definitionName))
												ToastUtil.showToast(context, getResources().getString(
														R.string.video_download_add_has));
											else {
												ToastUtil.showToast(
														context,
														String.format("当前视频没有%s，为您下载%s视频", currDefinition, definitionName));
											}
										}
									} else if (item.getProgress() != 100) {
										item.setCreateTime(System.currentTimeMillis());
										startDownload(item);
										ToastUtil.showToast(context, getResources().getString(R.string.video_download_exist));
									} else {
										ToastUtil.showToast(context,
												getResources().getString(R.string.video_download_has_download));
									}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class LocalBinder extends Binder {
		VideoDownloadService getService() {
			return VideoDownloadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Cancels the task, marks the item paused, then either takes this URL out of the queue
	 * (isCurrent true, as deleteDownload uses) or starts the next queued item.
	 */
	public void stopDownload(String url, boolean isCurrent) {
		DownloadTask dt = runningTasks.remove(url);
		if (dt != null) {
			dt.cancelDownload();
		}
		VideoDownLoadItem item = itemStore.findByUrl(url);
		if (item != null) {
			item.setStatus(2);
			itemStore.save(item);
			if (notifier != null) {
				notifier.showPaused(url, 0);
			}
		}
		if (pendingItems.size() > 0) {
			if (isCurrent) {
				// 操作当前项
				for (VideoDownLoadItem i : pendingItems) {
					if (i.getUrl().equals(url)) {
						// The break ends the loop right after the removal, so the iterator is not
						// advanced over the changed list.
						pendingItems.remove(i);
						break;
					}
				}
			} else {
				// 开始下一个
				startDownload(pendingItems.remove(0));
			}
		}
	}

	/**
	 * Refills the queue from the store when it is empty, for example after the service was
	 * recreated, then starts the item.
	 */
	public void resumeDownload(String url) {
		loadPendingItems();
		VideoDownLoadItem item = itemStore.findByUrl(url);
		startDownload(item);
	}

	// 停止下载并删除已下载的文件
	public void deleteDownload(String url) {
		stopDownload(url, true);
		if (notifier != null) {
			notifier.cancelNotification(url);
		}
		VideoDownLoadItem item = itemStore.findByUrl(url);
		if (item != null) {
			// Only the downloaded file is deleted; the stored record stays, with status 2 set by
			// stopDownload.
			File file = new File(item.getAddress());
			if (file.exists()) {
				file.delete();
			}
		}
	}

	private void updateItemStatus(VideoDownLoadItem item, int status) {
		if (item != null) {
			item.setStatus(status);
			itemStore.save(item);
		}
	}

	/**
	 * Without Wi-Fi it only shows a toast: the item is neither queued nor changed in status.
	 */
	private void startDownload(VideoDownLoadItem item) {
		final String url = item.getUrl();
		if (!NetToolUtil.isWifiConnected(context)) {
			ToastUtil.showToast(context, context.getResources().getString(R.string.no_wifi));
			return;
		}
		if (runningTasks.containsKey(url)) {
			return;
		}
		// One download at a time; later items wait with status 3 and a waiting notification.
		if (runningTasks.size() >= 1) {
			// 等待下载不添加
			if (!pendingItems.contains(item)) {
				pendingItems.add(item);
			}
			updateItemStatus(item, 3);
			// -1 leaves the percent extra out of the broadcast, so only the status changes.
			sendProgressBroadcast(url, -1, 3);
			if (notifier != null)
				notifier.showWaiting(url, item.getName(), 0);
		} else {
			updateItemStatus(item, 4);
			notifier.showNotification(url, item.getName(), 0);
			DownloadTask task = new DownloadTask(this, item.getAddress(), url, item.getSize(), this);
			runningTasks.put(url, task);
			// Before API 11 execute() already ran tasks in parallel; from 11 it is serial, so the
			// thread pool executor is named explicitly.
			if (Build.VERSION.SDK_INT < 11)
				task.execute();
			else
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			sendProgressBroadcast(url, -1, 4);
		}
	}

	/**
	 * Bytes to megabytes with two decimals, e.g. 5242880 gives "5.00".
	 */
	private String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(size / (1024f * 1024f)) + "";
	}

	@Override
	public void onProgress(int percent, String url) {
		VideoDownLoadItem item = itemStore.findByUrl(url);
		if (item != null) {
			// 设置当前进度
			item.setProgress(percent);
			itemStore.save(item);
			if (notifier != null) {
				// Downloaded size is estimated from the declared size, e.g. 10485760 bytes at 30%
				// gives "3.00 / 30%".
				long downSize = item.getSize() * percent / 100;
				String progressStr = formatSize(downSize) + " / " + percent + "%";
				notifier.updateProgress(url, percent, progressStr);
			}
		}
		sendProgressBroadcast(url, percent, -1);
	}

	@Override
	public void onFinished(int percent, String url) {
		// Removed first so that startDownload for the next item passes the one-task check.
		runningTasks.remove(url);
		VideoDownLoadItem item = itemStore.findByUrl(url);
		if (item != null) {
			item.setProgress(percent);
			// Any end below 100% counts as paused (status 2), so the item can be resumed.
			if (percent == 100) {
				// 设置当前状态
				sendProgressBroadcast(url, percent, 1);
				item.setStatus(1);
				if (notifier != null) {
					notifier.showCompleted(url);
				}
			} else {
				sendProgressBroadcast(url, percent, 2);
				item.setStatus(2);
				if (notifier != null) {
					notifier.showPaused(url, percent);
				}
			}
			itemStore.save(item);
		}
		if (pendingItems.size() > 0) {
			// 开始下一个
			startDownload(pendingItems.remove(0));
		}
	}

	private void loadPendingItems() {
		// Loads only when the queue is empty, taking every stored item with status 3.
		if (pendingItems.size() == 0) {
			itemStore = new VideoDownloadDao(context);
			List<VideoDownLoadItem> allItems = itemStore.findAll();
			for (VideoDownLoadItem i : allItems) {
				if (i.getStatus() == 3) {
					pendingItems.add(i);
				}
			}
		}
	}

	/**
	 * Percent is added only when non-negative and status only when positive; receivers must treat
	 * a missing extra as unchanged.
	 */
	private void sendProgressBroadcast(String url, int percent, int status) {
		Intent intent = new Intent("duowan_video_download_update_ui");
		if (percent >= 0)
			intent.putExtra("percent", percent);
		intent.putExtra("url", url);
		if (status > 0) {
			intent.putExtra("status", status);
		}
		context.sendBroadcast(intent);
	}
}
