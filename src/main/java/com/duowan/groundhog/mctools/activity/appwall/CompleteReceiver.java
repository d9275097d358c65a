/*
 * Handles the system download-complete broadcast. It looks up the finished download by the id in
 * the intent extras and launches the package installer only if that download's status is
 * successful. A download with one fixed title is installed straight from its local URI. Any other
 * download is installed only when its media type is a generic binary or APK type, and a resource
 * statistic is then reported using the version parsed from its description.
 */
package com.duowan.groundhog.mctools.activity.appwall;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.selbezo.app.util.GameUtils;

import java.io.File;

public class CompleteReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action ends handling here, so the equals check below never runs on null.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Bundle extras = intent.getExtras();
            if(extras == null){
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
            Cursor c = downloadManager.query(query);

            // A null or empty cursor means the download record is gone; nothing is installed, and
            // a non-null cursor is still closed below.
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String description = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                // 下载失败也会返回这个广播，所以要判断下是否真的下载成功

                if (status == DownloadManager.STATUS_SUCCESSFUL) {

                    String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    // Downloads with exactly this title skip the media-type check and the
                    // statistics report.
                    if("下载应用".equals(title)){
                        String freeLocalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        String freeApkPath = freeLocalUri != null ? Uri.parse(freeLocalUri).getPath() : null;
                        if(freeApkPath!=null){
                            installApk(context, freeApkPath);
                        }
                    } else {

                        String path = null;
                        if (Build.VERSION.SDK_INT > 23) {
                            String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            path = localUri!= null ? Uri.parse(localUri).getPath() : null;
                        }else {
                            path = c.getString(c.getColumnIndex("local_filename"));
                        }


                        String media = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                        Long downloadLongId = Long.valueOf(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
                        String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));

                        // Installation needs both a known path and one of these two media types;
                        // the report below is sent in either case.
                        if (null != path && null != media && (media.equals("application/octet-stream") || media.equals("application/vnd.android.package-archive"))) {
                            installApk(context, path);
                        }
                        // The description is read as the version number: "12" gives 12, while null
                        // or non-numeric text leaves 0 and logs the parse error.
                        int appVersion = 0;
                        if (description != null) {
                            try {
                                appVersion = Integer.valueOf(description);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        GameUtils.reportResourceStat(context, 1, appVersion, 300, 1, null);
                    }
                }
            }
            if(c != null){
                c.close();
            }

        }
    }

    /**
     * Opens the file as an APK in the system viewer. FLAG_ACTIVITY_NEW_TASK is needed because the
     * receiver's Context may not be an Activity. Failures, such as no app handling the intent, are
     * caught and logged.
     */
    private void installApk(Context context, String path) {
        try {
            File fileInfo = new File(path);
            Intent install = new Intent();
            install.setAction("android.intent.action.VIEW");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addCategory("android.intent.category.DEFAULT");
            Uri fileUri = Uri.fromFile(fileInfo);
            // On devices whose manufacturer string matches this name, ignoring case, an extra
            // naming the calling package is added to the intent.
            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                install.putExtra("caller_package", "com.huawei.appmarket");
            }
            install.setDataAndType(fileUri, "application/vnd.android.package-archive");
            context.startActivity(install);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
