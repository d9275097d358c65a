/*
 * Lists promoted apps, each with one action button that launches the app if installed, opens the
 * installer for an APK already in the public Download folder, or queues a download with the system
 * DownloadManager. Download state is shared through the public downloadProgress map keyed by each
 * entry's original URL. A click seeds that map with "0%" and posts message 1 to the supplied
 * handler two seconds later. getView then shows the stored text in place of the button for every
 * URL present in the map.
 */
package com.duowan.groundhog.mctools.activity.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.model.entity.AppWallInfo;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppWallAdapter extends BaseAdapter {

	private Context context = null;

	private List<AppWallInfo> appWalls = null;

	/**
	 * Original download URL mapped to the progress text shown after the downloading label, e.g.
	 * "45%". Entries are added only when a handler was supplied.
	 */
	public Map<String, String> downloadProgress = new HashMap<String, String>();

	private Handler handler;

	public AppWallAdapter(Context context, List<AppWallInfo> appWalls, Handler handler) {
		this.context = context;
		this.appWalls = appWalls;
		this.handler = handler;
	}

	@Override
	public int getCount() {

		return appWalls == null ? 0 : appWalls.size();
	}

	@Override
	public Object getItem(int position) {
		return appWalls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// getItem and getView index the list directly, so they need a non-null list even though
		// getCount tolerates null.
		final AppWallInfo wall = appWalls.get(position);
		AppWallHolder holder;

		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.app_wall_item, parent, false);
			holder = new AppWallHolder();
			holder.actionButton = (Button) view.findViewById(R.id.start_or_downlaod_btn);
			holder.icon = (ImageView) view.findViewById(R.id.app_icon);
			holder.name = (TextView) view.findViewById(R.id.app_name);
			holder.size = (TextView) view.findViewById(R.id.app_size);
			holder.desc = (TextView) view.findViewById(R.id.app_desc);
			holder.downloading = (TextView) view.findViewById(R.id.downloading);
			view.setTag(holder);
		} else {
			holder = (AppWallHolder) view.getTag();
		}

		// Where a finished download of this entry would be, used at the end of getView to choose
		// between the install and download labels.
		File apkFile = new File(android.os.Environment.getExternalStorageDirectory(), "Download" + File.separator + apkFileNameOf(wall));
		// While the URL is in the map the button is hidden, so the same app cannot be queued again
		// from this row.
		if (downloadProgress.containsKey(wall.getOrgUrl())) {
			holder.actionButton.setVisibility(View.GONE);
			holder.downloading.setText("下载中" + downloadProgress.get(wall.getOrgUrl()));
			holder.downloading.setVisibility(View.VISIBLE);
		} else {
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.downloading.setVisibility(View.GONE);
		}
		// Kept so the click listener can call notifyDataSetChanged on this adapter.
		final AppWallAdapter adapter = this;
		holder.actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// For an installed app its code is used as the package name; if the package
				// manager returns no launch intent the click does nothing.
				if (wall.isExitApp()) {
					Intent intent = new Intent();
					PackageManager packageManager = context.getPackageManager();
					intent = packageManager.getLaunchIntentForPackage(wall.getCode());
					if (intent != null) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						context.startActivity(intent);
					}
				} else {
					if (!NetToolUtil.isNetworkAvailable(context)) {
						ToastUtil.showToast(context.getApplicationContext(), R.string.connect_net);
					} else {
						// The URL passes through HttpEngine.localize before parsing; a result
						// without an authority cannot be downloaded, so a toast shows the raw URL
						// and nothing else happens.
						Uri uri = Uri.parse(HttpEngine.localize(wall.getOrgUrl()));
						if (StringUtil.isEmpty(uri.getAuthority())) {
							ToastUtil.showToast(context.getApplicationContext(), "下载地址错误:" + wall.getOrgUrl());
							return;
						}
						// The statistic is reported before any storage check, so it is sent even
						// when the APK already exists and only the installer opens.
						GameUtils.reportResourceStat(context, 3, wall.getId(), 300, 1, null);
						File downloadFolder = new File(android.os.Environment.getExternalStorageDirectory(), "Download");// 指定路径
						try {
							// The folder is created only when the SD card is mounted and free
							// space is positive; otherwise a toast appears and the flow still
							// continues to the file check.
							if (NetToolUtil.isSdCardMounted() && NetToolUtil.getAvailableStorage() > 0) {
								if (!downloadFolder.exists()) {
									downloadFolder.mkdirs();
								}
							} else {
								ToastUtil.showToast(context, "外部存储不可用或存储空间不足！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						String apkFileName = apkFileNameOf(wall);
						File apkFile = new File(android.os.Environment.getExternalStorageDirectory(), "Download" + File.separator + apkFileName);
						// An APK already on disk is handed to the package installer instead of
						// being downloaded again.
						if (apkFile.exists()) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
							context.startActivity(intent);
						} else {
							DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
							DownloadManager.Request request = new DownloadManager.Request(uri);
							request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
							request.setMimeType("application/vnd.android.package-archive");
							// Notification visibility settings on the request need API level 11.
							if(Build.VERSION.SDK_INT >= 11){
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							}
							// Same folder and file name as apkFile, so once the download finishes
							// the next getView finds the file and labels the button for install.
							request.setDestinationInExternalPublicDir("Download", apkFileName);
							// The entry id, as text, becomes the download's description.
							request.setDescription(String.valueOf(wall.getId()));
							try {
								dm.enqueue(request);
								// Without a handler the download is still queued, but the row is
								// not switched to the downloading label.
								if (handler != null) {
									downloadProgress.put(wall.getOrgUrl(), "0%");
									handler.sendEmptyMessageDelayed(1, 2 * 1000);
								}
							} catch (Exception e) {
								ToastUtil.showToast(context.getApplicationContext(), "系统下载插件出现错误，无法下载");
								StatisticsUtil.onEvent(context.getApplicationContext(), "system_download_manager_disable","");
								e.printStackTrace();
							}
							// After the attempt the entry is flagged as downloading and the list
							// redraws, picking up the new downloadProgress entry.
							final AppWallInfo info = (AppWallInfo) getItem(position);
							info.isDownloading = true;
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});

		ImageLoader.displayImageFlagged(context, wall.getImgUrl(), holder.icon, true);
		holder.name.setText(wall.getName());
		holder.desc.setText(wall.getMcDesc());
		holder.size.setText(wall.getSize());
		// Three button states: start for installed apps, install when the APK file exists,
		// download otherwise.
		if (wall.isExitApp()) {
			holder.actionButton.setBackgroundResource(R.drawable.blue_btn_radius_style);
			holder.actionButton.setText(R.string.btn_start);
		} else {
			if (apkFile.exists()) {
				holder.actionButton.setBackgroundResource(R.drawable.yellow_btn_radius_style);
				holder.actionButton.setText("安装");
			} else {
				holder.actionButton.setBackgroundResource(R.drawable.green_btn_radius_style);
				holder.actionButton.setText("下载");
			}
		}

		return view;
	}

	/**
	 * File.getName drops any directory part of the app name, e.g. "a/b" becomes "b.apk", so the
	 * file always lands directly in the Download folder.
	 */
	private static String apkFileNameOf(AppWallInfo wall) {
		return new File(wall.getName() + ".apk").getName();
	}

	private class AppWallHolder {
		private ImageView icon;
		private TextView name;
		private TextView size;
		private TextView desc;
		private Button actionButton;
		private TextView downloading;
	}
}
