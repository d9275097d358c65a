/*
 * Hub screen for app settings. Each row opens another settings or info screen, starts a one-off
 * action such as an upgrade check or a store rating, or handles logout and cache cleanup. The size
 * shown next to the clean row is the total byte length of the picasso-cache folder under the app
 * cache directory, computed on a background AsyncTask at start. Clearing runs as a chain: a
 * confirm dialog, then a ClearCacheTask that shows a non-cancelable waiting dialog, deletes the
 * folder in the background, dismisses the dialog and recomputes the size. The logout button is
 * shown only while logged in.
 */
package com.duowan.groundhog.mctools.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.about.AboutActivity;
import com.duowan.groundhog.mctools.activity.appwall.AppWallActivity;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.login.UserSettings;
import com.duowan.groundhog.mctools.activity.web.WebDirectionsActivity;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.actionsheet.ActionSheet;
import com.selbezo.app.widget.actionsheet.ActionSheetCallbacks;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.tencent.bugly.beta.Beta;
import com.tencent.tauth.Tencent;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

public class SystemSettings extends BaseActionBarActivity implements View.OnClickListener {

    private FeedbackAgent feedbackAgent;
    private Button logoutButton;
    private TextView cacheSizeView;
    private TextView cleanMsgView;
    private Dialog cleanDialog;
    private ActionSheet actionSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting);
        setTitleText(getResources().getString(R.string.system_setting));
        findViewById(R.id.box_cache_clean_layout).setOnClickListener(this);
        findViewById(R.id.message_notify_setting_layout).setOnClickListener(this);
        findViewById(R.id.privacy_setting_layout).setOnClickListener(this);
        findViewById(R.id.checking).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
        findViewById(R.id.praise_layout).setOnClickListener(this);
        findViewById(R.id.video_settings_layout).setOnClickListener(this);
        findViewById(R.id.user_setting_layout).setOnClickListener(this);
        findViewById(R.id.contribute_rule).setOnClickListener(this);
        logoutButton = (Button) findViewById(R.id.user_logout_btn);
        logoutButton.setOnClickListener(this);
        cacheSizeView = (TextView) findViewById(R.id.cache_size);
        feedbackAgent = new FeedbackAgent(this);
        feedbackAgent.sync();
        // Starts the size computation right away, so the label fills in when the background task
        // finishes.
        loadCacheSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume rather than onCreate, so the button reflects a login or logout done
        // on another screen before returning here.
        logoutButton.setVisibility(((MyApplication) this.getApplication()).isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_notify_setting_layout:
                startActivity(new Intent(this, MessageNotifySettings.class));
                break;
            case R.id.privacy_setting_layout:
                // Privacy and user settings both need a logged-in account; otherwise the login
                // flow opens instead of the screen.
                if(MyApplication.getInstance().isLoggedIn()){
                    startActivity(new Intent(this, PrivacySettings.class));
                }else{
                    McLauncherUtil.gotoLogin(this, null, "");
                }
                break;
            case R.id.checking:
                // Upgrade-check errors are caught and printed, so a failing check does not crash
                // the click handler.
                try {
                    Beta.checkUpgrade(true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.feedback:
                StatisticsUtil.onEvent(this, "sys_feedback", null);
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.praise_layout:
                DialogHelper.showMarketChooser(this);
                StatisticsUtil.onEvent(this, "click_praise", null);
                break;
            case R.id.app_layout:
                startActivity(new Intent(this,AppWallActivity.class));
                StatisticsUtil.onEvent(this, "resources_app_wall", null);
                break;
            case R.id.user_logout_btn:
                showLogoutConfirm();
                break;
            case R.id.video_settings_layout:
                startActivity(new Intent(this, VideoDownloadSettings.class));
                break;
            case R.id.contribute_rule:
                Intent intent = new Intent(this, WebNormalActivity.class);
                intent.putExtra("url", WebDirectionsActivity.buildArticleUrl(135748L));
                intent.putExtra("title", "头条投稿须知");
                startActivity(intent);
                break;
            case R.id.user_setting_layout:
                if(MyApplication.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, UserSettings.class));
                } else {
                    McLauncherUtil.gotoLogin(this, null, "");
                }
                break;
            case R.id.about_layout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.box_cache_clean_layout:
                StatisticsUtil.onEvent(this, "clean_cache", null);
                showCleanCacheDialog();
                break;
            default:
                break;
        }
    }

    protected void showLogoutConfirm() {
        actionSheet = new ActionSheet(this);
        actionSheet.showConfirm(getResources().getString(R.string.user_logout_tip), getResources().getString(R.string.confirm), new ActionSheetCallbacks.ItemSelectListener<Integer>() {
            @Override
            public void onItemSelected(Integer itemName) {
                // The sheet reports the chosen index. Index 0 logs out; any other selection only
                // closes the sheet.
                if (itemName == 0) {
                    doLogout();
                }

                actionSheet.dismiss();
            }
        });
    }

    protected void doLogout() {
        MyApplication application = (MyApplication) this.getApplication();
        // The QQ session is logged out only when the app holds a non-empty QQ open id.
        if(!StringUtil.isEmpty(application.getQqOpenId())) {
            Tencent.createInstance("", this).logout(this);
        }
        ServiceRegistry.getAccountService().checkVersion(new ValueCallback2<ApiResponse>() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onSuccess2(ApiResponse d) {

            }

            @Override
            public void onFailure(int error_code, String msg) {

            }
        });
        // Local user info is cleared and the screen closed without waiting for the network call
        // above to finish.
        application.clearUserInfo(this);

        finish();
    }

    private void showCleanCacheDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The dialog width is the display width minus 40 pixels; for example, a 1080 px screen
        // gives 1040. The layout is set after show().
        int width = windowManager.getDefaultDisplay().getWidth() - 40;
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogContentView = inflater.inflate(R.layout.clean_cache_dialog, null);
        dialog.setContentView(dialogContentView);
        Button confirmButton = (Button) dialogContentView.findViewById(R.id.confirm);
        Button cancleButton = (Button) dialogContentView.findViewById(R.id.cancle);
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The confirm dialog is dismissed before the task starts. The task's onPreExecute
                // then shows the waiting dialog on the UI thread.
                new ClearCacheTask().execute();
            }
        });
    }

    private void showCleanWaitingDialog(){
        // The waiting dialog is built only while none exists. Its dismiss listener nulls both
        // fields, so the next clear builds a fresh dialog and a stale text view is never reused.
        if(cleanDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = inflater.inflate(R.layout.clean_cache_waitting, null);
            cleanMsgView = (TextView) contentView.findViewById(R.id.cache_clean_msg);
            cleanDialog = new AlertDialog.Builder(this).setView(contentView).show();
            cleanDialog.setCancelable(false);
            cleanDialog.setCanceledOnTouchOutside(false);
            cleanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    cleanMsgView = null;
                    cleanDialog =  null;
                }
            });
        }
    }

    /**
     * Relies on showCleanWaitingDialog to set cleanMsgView and cleanDialog before they are
     * dereferenced here.
     */
    private void showCleanProgress() {
        showCleanWaitingDialog();
        cleanMsgView.setText(R.string.cache_clean_waitting_txt);
        cleanDialog.findViewById(R.id.pb_waitting).setVisibility(View.VISIBLE);
        cleanDialog.show();
    }

    /**
     * The null check covers a dialog whose dismiss listener has already cleared the field.
     */
    private void dismissCleanDialog(){
        if(cleanDialog != null){
            cleanDialog.dismiss();
        }
        ToastUtil.showToast(this.getApplicationContext(), "");
    }

    /**
     * Takes no input and reports the total byte count as its result; the progress type is
     * declared, but updateProgress does nothing.
     */
    private class CacheSizeTask extends AsyncTask<Void, Long, Long> {

        @Override
        protected void onPostExecute(Long unsigned) {
            showCacheSize(unsigned);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            updateProgress(values);
        }

        /**
         * Sums file lengths depth-first. A null file adds 0, and so does a directory that is empty
         * or cannot be listed. For example, files of 300 and 700 bytes plus a subfolder holding 24
         * bytes give 1024.
         */
        private long computeSize(File file) {
            if (file == null) return 0;
            long size = 0;
            if (file.isFile()) {
                size += file.length();
            } else if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null && children.length > 0) {
                    for (File child : children) {
                        size += computeSize(child);
                    }
                }
            }
            return size;
        }

        protected Long calculateCacheSize(Void... params) {
            File dir = getCacheDir();
            File cacheDir = new File(dir, "picasso-cache");
            long size = 0;
            // A missing or non-directory picasso-cache path yields 0.
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                size += computeSize(cacheDir);
            }

            return size;
        }

        protected void showCacheSize(Long unsigned) {
            // Runs on the UI thread through onPostExecute and wraps the formatted size in
            // parentheses.
            cacheSizeView.setText("(" + formatSize(unsigned, true) + ")");
        }

        protected void updateProgress(Long... values) {

        }

        @Override
        protected Long doInBackground(Void... params) {
            return calculateCacheSize(params);
        }
    }

    private class ClearCacheTask extends AsyncTask<Void, String, Boolean>{

        @Override
        protected void onPostExecute(Boolean result) {
            onClearFinished(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }

        /**
         * Children are deleted before their directory, because File.delete does not remove a
         * non-empty directory. The results of delete are ignored.
         */
        private void deleteRecursively(File file) {
            if (file == null) return;
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null && children.length > 0) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
                file.delete();
            }
        }

        protected Boolean clearCache(Void... params) {
            File dir = getCacheDir();
            File cacheDir = new File(dir, "picasso-cache");
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                deleteRecursively(cacheDir);
            }
            // Reports true whether or not every file was actually removed.
            return true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return clearCache(params);
        }

        @Override
        protected void onPreExecute() {
            showCleanProgress();
        }

        /**
         * Recomputes the size so the label shows what remains after deletion.
         */
        protected void onClearFinished(Boolean s) {
            dismissCleanDialog();
            loadCacheSize();
        }

        protected void updateProgress(String... values) {

        }
    }

    private void loadCacheSize(){
        new CacheSizeTask().execute();
    }

    /**
     * Sizes of 900 or less are returned as the plain number. Larger values are divided by 1024, up
     * to five times, for as long as they stay above 900. For example, 2,000,000 becomes 1953.125
     * and then about 1.907 after two divisions. The result then picks a format branch by whether
     * it is below 1, 10 or 100.
     */
    private String formatSize(long contentLength, boolean forceDecimal) {
        if(contentLength <= 900){
            return contentLength + "";
        }
        final float K = 1024;
        String suffix = "";
        float fSize = contentLength;
        if(fSize > 900){
            suffix = "";
            fSize /= K;
        }
        if(fSize > 900){
            suffix = "";
            fSize /= K;
        }
        if(fSize > 900){
            suffix = "";
            fSize /= K;
        }
        if(fSize > 900){
            suffix = "";
            fSize /= K;
        }
        if(fSize > 900){
            suffix = "";
            fSize /= K;
        }
        String value;
        if(fSize < 1){
            value = String.format("", fSize);
        }else if(fSize < 10){
            if(forceDecimal){
                value = String.format("", fSize);
            }else{
                value = String.format("", fSize);
            }
        }else if(fSize < 100){
            if(forceDecimal){
                value = String.format("", fSize);
            }else{
                value = String.format("", fSize);
            }
        }else{
            value = String.format("", fSize);
        }
        return value + suffix;
    }
}
