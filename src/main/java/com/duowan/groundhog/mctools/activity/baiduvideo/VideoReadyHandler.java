/*
 * Makes sure the player's native libraries are in a private app directory. If they are not, it
 * downloads and unzips a plug-in archive on a background thread. Progress and the outcome arrive
 * as empty Handler messages whose what value is the state, and handleState turns each state into a
 * confirm dialog, a progress dialog or its dismissal. libsDirectory and the download flag are
 * static and shared by every instance, and the constructor must run before isReady or prepare
 * because it sets libsDirectory.
 */
package com.duowan.groundhog.mctools.activity.baiduvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 百度播放器的 so 插件：检查是否已下载到 libsDirectory，没有则下载解压。
 * 下载进度通过构造时传入的 Handler 发出：0..100 为进度，200 为成功，其他为 DownloadResultType 的失败码。
 */
public class VideoReadyHandler {

    /** 播放器 AK/SK，由发布配置提供 */
    public static String accessKey = "";
    public static String secretKey = "";

    /** so 所在目录 */
    public static String libsDirectory;
    /** BVideoView.setNativeLibsDirectory 是否已调用过 */
    public static boolean nativeLibsSet = false;

    /** 插件包的下载地址 */
    private static final String LIBS_URL = "http://pkg.resources.example/cyberplayer/cyberplayer_libs.zip";
    private static final String[] REQUIRED_LIBS = {"libcyberplayer.so", "libcyberplayer-core.so"};
    /**
     * Static, so all handlers share it, and volatile, so the worker thread's reset is seen by
     * callers of prepare on other threads.
     */
    private static volatile boolean downloading = false;

    private Context context;
    private Handler progressHandler;
    private ProgressDialog progressDialog;

    /**
     * The failure codes 302 and 303 lie outside the 0..100 progress range and differ from the
     * success code 200, so a receiver can tell them apart. getName returns a generic failure text
     * for any other code, 200 included.
     */
    public enum DownloadResultType {
        NETWORK_ERROR(302, "下载失败，请检查网络"),
        UNZIP_ERROR(303, "插件解压失败");

        private int code;
        private String name;

        DownloadResultType(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public static String getName(int code) {
            for (DownloadResultType type : values()) {
                if (type.code == code) {
                    return type.name;
                }
            }
            return "视频插件下载失败";
        }
    }

    public VideoReadyHandler(Context context, Handler progressHandler) {
        this.context = context;
        this.progressHandler = progressHandler;
        // getDir creates the directory if needed. The path goes into the static field, so the most
        // recently built handler decides where every reader looks.
        libsDirectory = context.getApplicationContext().getDir("cyberplayer", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * True once every required library is in libsDirectory.
     */
    public boolean isReady() {
        for (String name : REQUIRED_LIBS) {
            File lib = new File(libsDirectory, name);
            // A zero-length file counts as missing, so an empty file left in the directory does
            // not pass as ready.
            if (!lib.isFile() || lib.length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the download in the background unless the libraries are there or a download runs.
     */
    public void prepare() {
        if (isReady() || downloading) {
            return;
        }
        downloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = download();
                // The flag is cleared before the result goes out, so a receiver may call prepare
                // again straight away, for example to retry after 302.
                downloading = false;
                send(result);
            }
        }).start();
    }

    private void send(int what) {
        if (progressHandler != null) {
            progressHandler.sendEmptyMessage(what);
        }
    }

    private int download() {
        File zip = new File(context.getCacheDir(), "cyberplayer_libs.zip");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(HttpEngine.localize(LIBS_URL)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return DownloadResultType.NETWORK_ERROR.getCode();
            }
            // This is -1 when the server sends no length; then no progress messages go out and the
            // receiver sees only the final code.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(zip);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // Computed in long so large downloads do not overflow: 4096 of 8192 bytes
                    // gives 50. A percent is sent only when it changes, not once per 8 KB chunk.
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        send(percent);
                    }
                }
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return DownloadResultType.NETWORK_ERROR.getCode();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            ZipUtils.extractZip(zip.getAbsolutePath(), libsDirectory, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return DownloadResultType.UNZIP_ERROR.getCode();
        } finally {
            // The archive is deleted whether or not extraction worked, so every retry downloads it
            // again.
            zip.delete();
        }
        // Success (200) also needs the libraries to be present afterwards; an archive that
        // unpacked but lacked them yields 303.
        return isReady() ? 200 : DownloadResultType.UNZIP_ERROR.getCode();
    }

    /**
     * -1: the plug-in is missing, ask to download it; 0..100: download progress; -2: failed.
     */
    public void handleState(Activity activity, int state) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (state == -1) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("播放直播需要先下载视频插件，是否下载？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prepare();
                        }
                    }).show();
        } else if (state >= 0 && state <= 100) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("正在下载视频插件");
                progressDialog.setMax(100);
                // Cancelling only hides the dialog while the download goes on. The next progress
                // message shows it again, because show is called whenever it is not showing.
                progressDialog.setCancelable(true);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            progressDialog.setProgress(state);
        } else {
            // Every other state, including 200, 302 and 303, just closes the progress dialog; no
            // failure text is shown here.
            finishDownload();
        }
    }

    /**
     * Closes the progress dialog after success or failure.
     */
    public void finishDownload() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
