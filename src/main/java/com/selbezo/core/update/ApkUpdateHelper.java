/*
 * Handles the UI and persistence side of an APK update for a download task. It checks external
 * storage, shows a cancellable progress dialog, updates its bar and text, records the installed
 * version and launches the package installer. The dialog's cancel button only sets the cancelled
 * flag, which the downloading code must poll through isCancelled. updateProgress relies on
 * showProgressDialog having already inflated the bar and text views.
 */
package com.selbezo.core.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.activity.base.BaseProgressBar;
import com.selbezo.core.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ApkUpdateHelper {
    private UpdateApkInfo apkInfo;
    private boolean cancelled = false;
    private Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private AlertDialog progressDialog;
    private BaseProgressBar progressBar;
    private TextView progressCountText;
    private String savePath = null;

    public ApkUpdateHelper(Context context, UpdateApkInfo apkInfo, String savePath) {
        this.context = context;
        this.apkInfo = apkInfo;
        this.savePath = savePath;
    }

    public UpdateApkInfo getApkInfo() {
        return this.apkInfo;
    }

    public String getSavePath() {
        return this.savePath;
    }

    public void saveUpdateRecord() {
        // Writes today's date as yyyy-MM-dd, along with the version name and version code, into
        // the private preferences file setting_updateapkinfo. commit writes synchronously before
        // returning.
        this.context.getSharedPreferences("setting_updateapkinfo", Context.MODE_PRIVATE).edit().putString("updatedate", this.dateFormat.format(new Date())).putString("apkversion", this.apkInfo.getApkVersion()).putInt("apkvercode", this.apkInfo.getAplVerCode()).commit();
    }

    public void installApk(String apkFilePath) {
        File file = new File(apkFilePath);
        // Hands the file to the system with a VIEW intent carrying the APK MIME type. When the
        // file is missing, the install is skipped and only a log line is written.
        if (file.exists()) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            this.context.startActivity(intent);
            return;
        }
        Log.i("---------软件更新之安装应用-------------", "找不到下载的软件");
    }

    public boolean ensureDownloadDir() {
        // Only the mounted state counts as usable, and true reports just that. mkdir creates only
        // the last level of the path.
        if (Environment.getExternalStorageState().equals("mounted")) {
            File dir = new File(this.savePath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            return true;
        }
        Toast.makeText(this.context, R.string.please_check_memery_tip, Toast.LENGTH_LONG).show();
        return false;
    }

    public void showProgressDialog(boolean silent) {
        // Repeats the storage check, so its toast can also appear here if storage became
        // unavailable after the caller checked.
        if (this.apkInfo != null && ensureDownloadDir()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(R.string.updating_version);
            View v = LayoutInflater.from(this.context).inflate(R.layout.softupdate_progress, null);
            this.progressBar = (BaseProgressBar) v.findViewById(R.id.update_progress);
            builder.setView(v);
            this.progressCountText = (TextView) v.findViewById(R.id.progressCount_text);
            this.progressCountText.setText(R.string.speed_progress);
            builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                    // The flag is the only cancel signal; the dialog itself is simply dismissed.
                    ApkUpdateHelper.this.cancelled = true;
                }
            });
            this.progressDialog = builder.create();
            this.progressDialog.show();
            // The progress thread starts only when silent is false. The download task passes true
            // and drives progress through updateProgress instead.
            if (!silent) {
                new UpdateProgressThread(this).start();
            }
        }
    }

    public void dismissDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    public void updateProgress(Integer... progress) {
        // Only the first value is used, as a percentage: 25 shows the prefix text followed by 25%.
        int nowProgress = progress[0];
        this.progressBar.setProgress(nowProgress);
        String text = this.context.getResources().getString(R.string.speed_progress_txt);
        this.progressCountText.setText(text + nowProgress + "%");
    }

    public boolean isCancelled() {
        return this.cancelled;
    }
}
