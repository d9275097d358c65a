/*
 * Opens a separate companion app found by package name, or downloads its APK through the system
 * DownloadManager. checkOrDownload is the entry point: when the app is missing and no download URL
 * is known yet, it fetches a JSON description and stores its url and md5 in static Constant
 * fields. It then calls openOnlineApp, which either opens the app through openServerDetail or
 * queues the download. Because the URL is kept in a static field, later calls in the same process
 * skip the fetch.
 */
package com.duowan.groundhog.mctools.activity.online.net.launcher;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.Constant;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.Map;

public class OnlineAppLauncher {
    /**
     * Opens the online app when it is installed, else downloads it from the fetched address.
     */
    public static void openOnlineApp(Context context, boolean isOpenActivity, boolean isAutoLogin) {
        // With the app installed and isOpenActivity false, or with it missing and no URL known,
        // nothing happens.
        if (McInstallInfoUtil.isAppInstalled(context, "com.duowan.selbezo.mconline")) {
            if (isOpenActivity) {
                // A null id adds no "server_detail" extra, so the app's start screen opens with no
                // server selected.
                openServerDetail(context, null);
            }
        } else if (!StringUtil.isEmpty(Constant.selbeZoOnlineDownloadUrl)) {
            // The stored URL is passed through HttpEngine.localize before parsing; the APK MIME
            // type marks the downloaded file as an installable package.
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(HttpEngine.localize(Constant.selbeZoOnlineDownloadUrl)));
            request.setMimeType("application/vnd.android.package-archive");
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        }
    }

    /**
     * Tries the app's StartActivity by explicit class name; if that throws, for example because
     * the id is not an integer such as "abc", or the activity cannot be started, it falls back to
     * the package's default launch intent without the extra, and does nothing when there is none.
     */
    public static void openServerDetail(Context context, String id) {
        Intent intent = new Intent();
        try {
            if (id != null) {
                // The id travels as an int extra, e.g. "42" becomes 42.
                intent.putExtra("server_detail", Integer.valueOf(id));
            }
            intent.setClassName("com.duowan.selbezo.mconline", "com.duowan.selbezo.mconline.ui.StartActivity");
            context.startActivity(intent);
        } catch (Exception ex) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                    "com.duowan.selbezo.mconline");
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            }
        }
    }

    /**
     * MC联机下载检测
     */
    public static void checkOrDownload(final Context context, final boolean isOpenActivity, final boolean isAutoLogin) {
        // The fetch runs only when both the app and the URL are missing; in every other case
        // openOnlineApp is called directly.
        if (!McInstallInfoUtil.isAppInstalled(context, "com.duowan.selbezo.mconline")
                && StringUtil.isEmpty(Constant.selbeZoOnlineDownloadUrl)) {
            ServiceRegistry.getAppInfoProvider().fetchRawText(
                    "http://games.example/api/game/download?channel=selbezo",
                    new ValueCallback2<String>() {

                        @Override
                        public void onSuccess2(String downloadInfo) {
                            if (downloadInfo != null) {
                                try {
                                    // The body is read as a generic map; "url" is required to
                                    // continue, while "md5" is optional.
                                    Map<String, Object> info = new Gson().fromJson(downloadInfo,
                                            new TypeToken<Map<String, Object>>() {
                                            }.getType());
                                    Object downloadUrl = info.get("url");
                                    if (downloadUrl != null) {
                                        // Storing the URL before calling openOnlineApp is what
                                        // makes that call queue the download instead of doing
                                        // nothing.
                                        Constant.selbeZoOnlineDownloadUrl = String
                                                .valueOf(downloadUrl);
                                        Object md5 = info.get("md5");
                                        if (md5 != null) {
                                            Constant.selbeZoOnlineMD5 = String.valueOf(md5);
                                        }
                                        OnlineAppLauncher.openOnlineApp(context, isOpenActivity, isAutoLogin);
                                    }
                                } catch (Exception ex) {
                                    // Malformed JSON reaches here and shows a retry toast; a body
                                    // without "url" ends silently.
                                    ex.printStackTrace();
                                    ToastUtil.showToast(context.getApplicationContext(),
                                            "下载失败，请重试");
                                }
                            }
                        }

                        @Override
                        public boolean isCancelled() {
                            // The request is never reported as cancelled.
                            return false;
                        }

                        // A failed request is ignored, so the caller gets no feedback.
                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    });

        } else {
            OnlineAppLauncher.openOnlineApp(context, isOpenActivity, isAutoLogin);
        }
    }

}
