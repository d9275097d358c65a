/*
 * Downloads the install package described by the helper's UpdateApkInfo on this background thread
 * into helper.getSavePath(), posting percentage updates to the main thread as bytes arrive. When
 * the stream ends or the helper reports cancellation, it closes both streams. It then posts one
 * final main-thread task that always dismisses the dialog. Only after a full, uncancelled download
 * with a clean close does that task save the update record and install the file. This thread reads
 * the helper directly only through getApkInfo, getSavePath and isCancelled; all UI calls go
 * through the main-looper Handler.
 */
package com.selbezo.core.update;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selbezo.netapi.http.HttpEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 进度框打开后在后台下载安装包, 进度在主线程显示, 下完后记录并安装
 */
public class UpdateProgressThread extends Thread {
    private final ApkUpdateHelper helper;
    /**
     * Bound to the main looper, so progress and completion callbacks run on the UI thread
     * whichever thread built this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UpdateProgressThread(ApkUpdateHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        UpdateApkInfo info = helper.getApkInfo();
        // Target is savePath/apkName; FileOutputStream overwrites any existing file with that
        // name.
        final File apk = new File(helper.getSavePath(), info.getApkName());
        boolean success = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            URLConnection conn = new URL(HttpEngine.localize(info.getApkDownloadUrl())).openConnection();
            // getContentLength returns -1 when the server sends no length; then no progress is
            // posted at all.
            int total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buf = new byte[4096];
            int done = 0;
            int n;
            // Cancellation is checked before each read, so a cancel takes effect after at most one
            // more 4096-byte block.
            while (!helper.isCancelled() && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // Uses long arithmetic because done * 100 in int overflows past about 21 MB.
                    // For example, done 2048 and total 8192 give 204800 / 8192 = 25.
                    final int percent = (int) (done * 100L / total);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            helper.updateProgress(percent);
                        }
                    });
                }
            }
            // A cancel that arrives after the last read still counts as failure, so the file stays
            // on disk but is not installed.
            success = !helper.isCancelled();
        } catch (Exception e) {
            // Any network or file error leaves success false and falls through to the closing
            // steps.
            Log.e("UpdateProgressThread", "download error: " + e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // A failed close leaves the written file in doubt, so the install step is skipped.
                success = false;
            }
        }
        final boolean ok = success;
        // Posted on success, failure and cancel alike, so the dialog is dismissed in every case.
        handler.post(new Runnable() {
            @Override
            public void run() {
                helper.dismissDialog();
                if (ok) {
                    helper.saveUpdateRecord();
                    helper.installApk(apk.getAbsolutePath());
                }
            }
        });
    }
}
