/*
 * Downloads one version package named in the launching intent, then opens the system installer for
 * it. onCreate shows the item's name and size and starts downloadFile on a shared executor thread.
 * That worker writes the file into the default storage folder and reports through handler
 * messages, which run on the main thread and update the progress bar, start the install, or show
 * an error toast. totalSize, downloadedBytes and filePath are written by the worker and read by
 * the handler, and each message is sent only after the field it reports is set.
 */
package com.duowan.groundhog.mctools.activity.resource;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.StorageUtil;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;

public class VersionDownloadActivity extends BaseActionBarActivity {
    private Context context;
    private ImageView versionImageView;
    private TextView versionNameView;
    private TextView versionSizeView;
    private ProgressBar progressBar;
    /**
     * Read from the versionChineseItem extra; when it is missing, nothing is downloaded and only
     * the static layout shows.
     */
    private VersionItem2 versionItem;
    private int totalSize;
    private int downloadedBytes;
    private String fileName;
    private String filePath;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resource_version_download);
        context = this;
        setTitleText(getResources().getString(R.string.chinese_download));
        versionNameView = (TextView) findViewById(R.id.versionText);
        versionSizeView = (TextView) findViewById(R.id.versionSize);
        versionImageView = (ImageView) findViewById(R.id.versionImage);
        progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        versionItem = (VersionItem2) this.getIntent().getSerializableExtra("versionChineseItem");
        if(versionItem != null){
            versionNameView.setText(versionItem.getVersionName());
            versionSizeView.setText(versionItem.getVersionSize());
            // Network and file work stays off the main thread. Every failure, including the
            // RuntimeExceptions thrown for an unknown size or a missing stream, becomes a -1
            // message shown as a toast.
            ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String downloadDir = StorageUtil.getDefaultStoragePath() + "/";
                        downloadFile(versionItem.getDownloadUrl(), downloadDir);
                    } catch (ClientProtocolException e) {
                        sendErrorMessage(e.getMessage());
                        e.printStackTrace();
                    } catch (IOException e) {
                        sendErrorMessage(e.getMessage());
                        e.printStackTrace();
                    } catch (Exception e) {
                        sendErrorMessage(e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Message codes: 0 sets the bar's maximum and current value, 1 updates the value, 2 starts the
     * install of filePath, and -1 shows the error text from the bundle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        progressBar.setMax(totalSize);
                        progressBar.setProgress(downloadedBytes);
                        break;
                    case 1:
                        progressBar.setProgress(downloadedBytes);
                        break;
                    case 2:
                        McInstallInfoUtil.isInstallMc(context);
                        VersionDownloadActivity.this.installApk(filePath);
                        break;
                    case -1:
                        String error = msg.getData().getString("error");
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 安装应用
     */
    public void installApk(String filePath) {
        // Returns with only a log line when the file is missing; otherwise asks the system to open
        // the file through a file URI as an APK.
        File file = new File(filePath);
        if (!file.exists()) {
            Log.i("---------软件更新之安装应用-------------", "找不到下载的软件");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public void downloadFile(String fileUrl, String destDir) throws IOException {
        // The file name is everything after the last slash of the given URL, while the connection
        // itself uses the localized URL.
        fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        final URL url = new URL(HttpEngine.localize(fileUrl));
        final URLConnection conn = url.openConnection();
        conn.connect();
        final InputStream is = conn.getInputStream();
        // getContentLength gives -1 when the server sends no length, so a missing or zero size
        // stops the download before the output file is created.
        this.totalSize = conn.getContentLength();
        if (this.totalSize <= 0) {
            throw new RuntimeException(getResources().getString(R.string.unknow_file_size));
        }
        if (is == null) {
            throw new RuntimeException(getResources().getString(R.string.unknow_download_file));
        }
        // An existing file with the same name is overwritten.
        filePath = destDir + fileName;
        final FileOutputStream fos = new FileOutputStream(filePath);
        final byte buf[] = new byte[1024];
        this.downloadedBytes = 0;
        // Sent once before the loop, so the bar gets its maximum before any progress value.
        this.sendProgressMessage(0);
        // Reads up to 1 KB per call and sends one progress message per chunk. read may return
        // fewer bytes, so the message count is not fixed; a 10,240-byte file takes at least ten
        // reads and then one code 2 at end of stream.
        do {
            final int numread = is.read(buf);
            if (numread == -1) {
                // The install is requested before the streams are closed; a failure while closing
                // is only logged.
                this.sendProgressMessage(2);
                try {
                    is.close();
                    fos.close();
                } catch (final Exception ex) {
                    Log.e("tag", "error: " + ex.getMessage(), ex);
                }
                break;
            }
            fos.write(buf, 0, numread);
            this.downloadedBytes += numread;
            this.sendProgressMessage(1);
        } while (true);
    }

    private void sendProgressMessage(final int messageId) {
        // A fresh Message is built on each call; the worker sends it from its own thread and the
        // handler runs it on the main thread.
        final Message message = new Message();
        message.what = messageId;
        this.handler.sendMessage(message);
    }

    // 通过handler在主线程提示错误
    private void sendErrorMessage(final String error) {
        final Message message = new Message();
        message.what = -1;
        final Bundle data = new Bundle();
        data.putString("error", error);
        message.setData(data);
        this.handler.sendMessage(message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking follows the activity's pause and resume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
