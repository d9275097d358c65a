/*
 * Holds one download session for the whole process: a lazily created singleton owns the current
 * DownloadTask, starts it against a given file, and passes the task's progress and finish
 * callbacks on to whichever listener was set last. It also keeps the latest percent so callers can
 * poll it. setListener must run before a task reports, because both callbacks call the listener
 * directly.
 */
package com.duowan.groundhog.mctools.activity.switchversion;

import android.os.AsyncTask;

import com.duowan.groundhog.mctools.MyApplication;

import java.io.File;

public class DownloadController implements DownloadTask.DownloadListener2 {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile DownloadController instance;

    private int downloadedBytes;
    private int progress;
    /**
     * This field is never assigned here, so it stays 0 and the task works out the size from the
     * server response.
     */
    private long totalSize;
    /**
     * Copied once, when the singleton is created, so later changes to downloadUrl do not reach it.
     */
    private String url = DownloadGameView.downloadUrl;
    private DownloadTask task;
    private DownloadTask.DownloadListener2 listener;

    private int state = -1;

    public static DownloadController getInstance() {
        if (instance == null) {
            synchronized (DownloadController.class) {
                if (instance == null) {
                    instance = new DownloadController();
                }
            }
        }
        return instance;
    }

    public DownloadTask getTask() {
        return this.task;
    }

    public void clearTask() {
        task = null;
    }

    public DownloadTask startDownload(File file) {
        // An existing task is reused; executing an AsyncTask that has already started throws, and
        // the catch below only logs that.
        if (task == null) {
            task = new DownloadTask(MyApplication.getContext(), file.getAbsolutePath(), url, totalSize, this);
        }
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                task.execute();
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    public void setListener(DownloadTask.DownloadListener2 listener) {
        this.listener = listener;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return this.progress;
    }

    @Override
    public void onProgress(int downloadedBytes, int progress, String url) {
        this.downloadedBytes = downloadedBytes;
        this.progress = progress;
        listener.onProgress(downloadedBytes, progress, url);
    }

    @Override
    public void onFinished() {
        progress = 100;
        listener.onFinished();
    }
}
