/*
 * Drives the game APK download panel. Button clicks go through the shared DownloadController,
 * which runs a DownloadTask into a fixed file in the public Downloads folder. This view registers
 * itself as the controller's listener, so it shows progress and opens the package installer when
 * the task finishes. The start button also serves as pause and install depending on controller
 * state, and updateState maps numeric states to which controls are visible.
 */
package com.duowan.groundhog.mctools.activity.switchversion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.selbezo.app.widget.ConfigurableDialog;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;

public class DownloadGameView implements View.OnClickListener, DownloadTask.DownloadListener2 {

    /**
     * DownloadController reads this when its singleton is first built, so a new value must be set
     * before then to take effect.
     */
    public static String downloadUrl = "https://adl.netease.com/d/g/mc/c/pe";
    public static String apkFileName = "mcpe_netease.apk";

    private TextView versionText;
    private TextView titleText;
    private View versionLayout;
    private TextView instructionText;
    private Activity activity;
    private View rootView;
    private TextView descText;
    private String defaultDesc;
    private ProgressBar progressBar;
    private Button cancelButton;
    private Button startButton;
    private Button installButton;
    /**
     * The single target of every download: an existing partial file is resumed from its length,
     * and a cancel deletes it.
     */
    private File apkFile;

    public DownloadGameView(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        // With external storage at /sdcard, for example, this resolves to
        // /sdcard/Download/mcpe_netease.apk.
        this.apkFile =
                new File(String.format("%s/%s/%s", Environment.getExternalStorageDirectory(),
                        Environment.DIRECTORY_DOWNLOADS, apkFileName));
        this.initViews();
    }

    private void initViews() {
        titleText = (TextView) this.rootView.findViewById(R.id.tv_title);
        versionText = (TextView) this.rootView.findViewById(R.id.mc_version);
        versionLayout = this.rootView.findViewById(R.id.mc_version_layout);
        instructionText = (TextView) this.rootView.findViewById(R.id.version_instruction);
        descText = (TextView) rootView.findViewById(R.id.tv_desc);
        installButton = (Button) rootView.findViewById(R.id.btn_install);
        startButton = (Button) rootView.findViewById(R.id.btn_start);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancle);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        View milanoLayout = this.rootView.findViewById(R.id.download_mc_layout);
        // The download panel is shown only when the stored preference allows it; otherwise the
        // widgets stay bound but hidden.
        if (AppPreferences.isShowDownloadMcUi(MyApplication.getContext())) {
            milanoLayout.setVisibility(View.VISIBLE);
        } else {
            milanoLayout.setVisibility(View.GONE);
        }
        installButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The singleton keeps only the last listener, so the most recently created view receives
        // every progress and finish callback.
        DownloadController.getInstance().setListener(this);


        // Starts with the not-installed wording, and nothing in this class changes it later.
        versionText.setText("当前游戏版本："
                + Html.fromHtml(String.format("<font size=\"14\">%s</font>",
                activity.getResources().getString(R.string.label_uninstall))));
        instructionText.setText("没有安装“我的世界”游戏，请先安装再使用功能");

        // Replaces the listener set a few lines up, so a tap on installButton opens the store
        // directly instead of going through onClick and its WiFi check.
        this.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket();
            }
        });
    }

    /**
     * Tries a store search intent first; if no app handles it, it falls back to opening any
     * app-store app in a new task, and a second failure is silently ignored.
     */
    public void openMarket() {

        try {
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW);
            myAppLinkToMarket
                    .setData(Uri.parse("market://search?q=我的世界"));
            activity.startActivity(myAppLinkToMarket);
        } catch (Exception eMarket) {
            try {
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_MAIN);
                myAppLinkToMarket.addCategory(Intent.CATEGORY_APP_MARKET);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(myAppLinkToMarket);
            } catch (Exception eMarket2) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_install:
                // On WiFi the store opens at once; otherwise a dialog asks first, and only its
                // confirm button opens the store before the dialog closes.
                if (NetToolUtil.isWifiConnected(activity)) {
                    openMarket();
                } else {
                    final ConfigurableDialog dialog =
                            new ConfigurableDialog(activity, R.layout.download_mcpe_netease, R.style.loading_dialog);
                    dialog.setBinder(new ConfigurableDialog.ViewBinder() {

                        @Override
                        public void bind(View v) {

                            v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            v.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openMarket();
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.btn_start:
                // The start button has three roles: install when the controller reports 100
                // percent and the file exists, pause when a task is running, and otherwise start
                // or resume.
                if (DownloadController.getInstance().getProgress() == 100 && apkFile.exists()) {
                    installApk();
                } else if (DownloadController.getInstance().getTask() != null) {
                    // stopDownload sets the flag the read loop checks and cancel(true) interrupts
                    // the worker. Clearing the task lets the next press build a fresh one that
                    // resumes from the file's current length.
                    DownloadController.getInstance().getTask().stopDownload();
                    DownloadController.getInstance().getTask().cancel(true);
                    DownloadController.getInstance().clearTask();
                    DownloadController.getInstance().setState(2);
                    updateState(2);
                } else {
                    DownloadController.getInstance().startDownload(apkFile);
                    DownloadController.getInstance().setState(3);
                    updateState(3);
                }
                break;
            case R.id.btn_cancle:
                if (DownloadController.getInstance().getTask() != null) {
                    DownloadController.getInstance().getTask().stopDownload();
                    DownloadController.getInstance().getTask().cancel(true);
                    DownloadController.getInstance().clearTask();
                }
                // Deleting the file makes the next download start from byte 0 instead of resuming.
                apkFile.delete();
                descText.setText(defaultDesc);
                DownloadController.getInstance().setState(4);
                updateState(4);
                break;
            default:
                break;
        }

    }

    /**
     * Maps a state number to how the panel looks: 2 shows the start background, 1 and 3 the pause
     * background, and 0 the same visibility without touching the background. State 4 hides the
     * download controls and shows only the install button. Any other value leaves the views as
     * they are.
     */
    public void updateState(int nextState) {
        if (nextState == 2) {
            startButton.setBackgroundResource(R.drawable.btn_start_background);
            installButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (nextState == 1 || nextState == 3) {
            startButton.setBackgroundResource(R.drawable.btn_pause_background);
            installButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (nextState == 0) {
            installButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (nextState == 4) {
            installButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

    }

    private void installApk() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // From API 24, handing a file URI to another app throws, so a content URI from the
            // FileProvider authority is used with a read grant; older versions take the plain file
            // URI.
            if (android.os.Build.VERSION.SDK_INT >= 24) {

                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
                Uri contentUri = FileProvider.getUriForFile(activity, "com.duowan.groundhog.mctools.fileProvider", apkFile);//通过FileProvider创建一个content类型的Uri
                i.setDataAndType(contentUri, "application/vnd.android.package-archive");

            } else {
                i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(i);
        } catch (Exception e) {
            // Any failure, including a missing installer, is shown as a toast with the exception
            // message.
            ToastUtil.showToast(activity, e.getMessage());
        }
    }

    public void onResume() {
    }

    @Override
    public void onFinished() {
        // DownloadTask calls this from its worker thread, so the view updates are posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dropping the finished task means that, if the file is gone, a later start press
                // begins a new download instead of pausing.
                if (DownloadController.getInstance().getTask() != null) {
                    DownloadController.getInstance().getTask().cancel(true);
                    DownloadController.getInstance().clearTask();
                }
                descText.setText(Html.fromHtml(String.format(
                        "<font color=\"#80c26a\">%s</font>/%s", defaultDesc, defaultDesc)));
                progressBar.setProgress(100);

                installApk();
            }
        });
    }

    /**
     * Shows the downloaded size in green before a slash and the default text after it, and moves
     * the bar to the given percent.
     */
    public void updateProgress(int curSize, int progress) {
        descText.setText(Html.fromHtml(String.format("<font color=\"#80c26a\">%s</font>/%s",
                ToolUtils.formatFileSize(curSize), defaultDesc)));
        progressBar.setProgress(progress);
    }

    /**
     * Reached through AsyncTask.onProgressUpdate via the controller, which runs on the main
     * thread, so the views are updated directly.
     */
    @Override
    public void onProgress(final int curSize, final int progress, String urlHash) {
        updateProgress(curSize, progress);
    }
}
