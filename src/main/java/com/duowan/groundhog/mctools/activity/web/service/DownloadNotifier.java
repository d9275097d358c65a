/*
 * Keeps one status bar notification per download URL, identified by the URL's hash code, and
 * rewrites it as the download moves through waiting, progress, paused and done. Titles passed to
 * showNotification or showWaiting are remembered per URL, so later updates reuse them until
 * cancelNotification forgets them.
 */
package com.duowan.groundhog.mctools.activity.web.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频下载的状态栏通知，每个下载地址一条；点击打开视频管理页。
 */
public class DownloadNotifier {

    private Context context;
    private NotificationManager manager;
    private Map<String, String> titles = new HashMap<String, String>();

    public DownloadNotifier(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * ongoing decides three things at once: the notification cannot be swiped away, it is not
     * auto-cancelled on tap, and a 0..100 bar is drawn. For example, updateProgress(url, 40, null)
     * shows "40%" with the bar at 40.
     */
    private void notify(String url, String text, int percent, boolean ongoing) {
        Intent intent = new Intent(context, VideoManagerActivity.class);
        // Needed because the activity is started from an application context, outside any task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URL hash is the request code, so each URL keeps one PendingIntent, and
        // FLAG_UPDATE_CURRENT updates its extras.
        PendingIntent pending = PendingIntent.getActivity(context, url.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = titles.get(url);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title == null ? "视频下载" : title)
                .setContentText(text)
                .setContentIntent(pending)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        if (ongoing) {
            builder.setProgress(100, percent, false);
        }
        manager.notify(url.hashCode(), builder.getNotification());
    }

    public void showNotification(String url, String title, int percent) {
        titles.put(url, title);
        notify(url, "正在下载 " + percent + "%", percent, true);
    }

    public void showWaiting(String url, String title, int percent) {
        titles.put(url, title);
        // Not ongoing, so the percent passed here draws no bar.
        notify(url, "等待下载", percent, false);
    }

    public void updateProgress(String url, int percent, String progressText) {
        notify(url, progressText == null ? percent + "%" : progressText, percent, true);
    }

    public void showPaused(String url, int percent) {
        notify(url, "已暂停 " + percent + "%", percent, false);
    }

    public void showCompleted(String url) {
        notify(url, "下载完成", 100, false);
    }

    public void cancelNotification(String url) {
        manager.cancel(url.hashCode());
        titles.remove(url);
    }
}
