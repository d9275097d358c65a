/*
 * Downloads an update APK in the background into the download folder on external storage, then
 * hands it to the helper to install. The helper owns the UI. onPreExecute checks storage and opens
 * its progress dialog. doInBackground streams the file and publishes percentages, which
 * onProgressUpdate forwards to the helper. onPostExecute closes the dialog and installs only on an
 * uncancelled success. The task and the helper share the cancelled flag, which the dialog's cancel
 * button sets.
 */
package com.selbezo.core.update;

import com.selbezo.netapi.http.HttpEngine;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.selbezo.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ApkDownloadTask extends AsyncTask<Integer, Integer, String> {
    private ApkUpdateHelper helper = null;
    private UpdateApkInfo apkInfo;
    private Context context;
    /**
     * Set on the UI thread in onPreExecute; when it is false, doInBackground returns an empty
     * status without downloading.
     */
    private boolean storageReady = false;
    private String apkFilePath = null;
    private String downloadDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/download");

    public ApkDownloadTask(Context context, UpdateApkInfo apkInfo) {
        this.context = context;
        this.apkInfo = apkInfo;
        // The target file is the download directory plus the APK name, and the same path is later
        // passed to installApk.
        this.apkFilePath = this.downloadDir + "/" + apkInfo.getApkName();
        this.helper = new ApkUpdateHelper(context, apkInfo, this.downloadDir);
    }

    @Override
    protected void onPreExecute() {
        this.storageReady = this.helper.ensureDownloadDir();
        if (this.apkInfo != null && this.storageReady) {
            this.helper.showProgressDialog(true);
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Integer... params) {
        // Possible statuses are success, fail (null info or an I/O or close error), netfail (no
        // URL, which shows a toast later) and the empty string when storage was not ready.
        // onPostExecute only closes the dialog for the empty string and for fail.
        String status = "";
        if (this.apkInfo == null) {
            return "fail";
        }
        if (this.apkInfo.getApkDownloadUrl() == null) {
            return "netfail";
        }
        if (this.apkInfo == null || !this.storageReady) {
            return status;
        }

        File dir = new File(this.downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URLConnection httpUrl = new URL(HttpEngine.localize(this.apkInfo.getApkDownloadUrl())).openConnection();
            is = httpUrl.getInputStream();
            int totalLen = httpUrl.getContentLength();
            fos = new FileOutputStream(new File(this.apkFilePath));
            byte[] temp = new byte[1024];
            int currentLen = 0;
            while (true) {
                // Polled before every 1024-byte read, so a cancel from the dialog stops the copy
                // within one chunk. The loop still reports success afterwards, and onPostExecute
                // skips the install by checking isCancelled itself.
                if (this.helper.isCancelled()) {
                    break;
                }
                int len = is.read(temp);
                if (len == -1) {
                    break;
                }
                int currentLen2 = currentLen + len;
                // Publishes the truncated percentage of Content-Length read so far: after 51200 of
                // 204800 bytes this publishes 25.
                publishProgress(new Integer[]{Integer.valueOf((int) ((((float) currentLen2) / ((float) totalLen)) * 100.0f))});
                fos.write(temp, 0, len);
                currentLen = currentLen2;
            }
            fos.flush();
            status = "success";
        } catch (Exception e2) {
            e2.printStackTrace();
            status = "fail";
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                status = "fail";
            }
        }
        return status;
    }

    @Override
    protected void onPostExecute(String result) {
        this.helper.dismissDialog();
        if (!this.helper.isCancelled() && "success".equals(result)) {
            this.helper.saveUpdateRecord();
            this.helper.installApk(this.apkFilePath);
        } else if ("netfail".equals(result)) {
            Toast.makeText(this.context, R.string.connect_server_fail_tip, Toast.LENGTH_LONG).show();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        this.helper.updateProgress(progress);
        super.onProgressUpdate(progress);
    }
}
