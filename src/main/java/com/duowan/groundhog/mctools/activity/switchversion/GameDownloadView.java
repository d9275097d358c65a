/*
 * Shows a list of downloadable game builds, fetches that list, downloads a chosen build and hands
 * it to the package installer. The list lives in a static collection that fetchDownloadInfos and
 * parseDownloadInfos fill from a remote config key or a cached file. refreshHandler then calls
 * updateListState, which shows the list or the error layout. Each row's click listener starts
 * downloadGame on a worker thread, and downloadUrl acts both as a one-at-a-time lock and as the
 * marker that tells getView which row shows progress. progressHandler feeds percentages into
 * downloadProgress and redraws the list while a download runs. initViews must run before any
 * refresh, because every later step uses the adapter, list and error views it binds.
 */
package com.duowan.groundhog.mctools.activity.switchversion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.apiutil.MD5;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.util.PackageSignatureUtil;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.log.CrashHandler;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.MCDownloadInfos;
import com.selbezo.model.entity.MCDownloadInfosResponeOld;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.FileUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.NetToolUtil.DownloadResultType;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds view references and download state for one screen, while the row data itself is static, so
 * every instance shares the same list.
 */
public class GameDownloadView {
    private GameListAdapter adapter;
    private Activity activity;
    private View rootView;
    private ListView gameList;
    private LinearLayout errorLayout;
    /**
     * Static and shared by all instances. parseDownloadInfos replaces its contents only when a
     * response holds at least one version, and the flag branch of initViews clears it.
     */
    private static List<MCDownloadInfos> downloadInfos = new ArrayList<MCDownloadInfos>();
    private TextView retryText;
    /**
     * Last percentage received by progressHandler. getView draws it on the row being downloaded,
     * and it is reset to 0 when a download starts and when it ends.
     */
    private int downloadProgress;

    private TextView mcVersionText;
    private Button uninstallBtn;
    private boolean showHeader;
    private int pendingState;
    private final int defaultStateA = 0;
    private final int defaultStateB = 1;
    /**
     * Reused for every download: downloadGame clears it, appends steps and checksum results, then
     * writes it to logFileName.
     */
    private StringBuffer logBuffer = new StringBuffer();
    private String logFileName = "downloadGame.txt";
    /**
     * Non-null only while a download is in progress. Row clicks treat it as a busy lock, and
     * getView compares it with each row's primary URL to decide where to draw progress.
     */
    private String downloadUrl;
    private View loadingView;
    /**
     * Captured once from the platform API level. getDownloadUrl and getMd5 use it to choose which
     * URL and checksum fields to read.
     */
    private Integer sdkVersion;
    private boolean fromGoodPlay;

    /**
     * Standard entry point: binds views, shows the loading indicator and calls refreshData, which
     * fetches only when the shared list is empty.
     */
    public GameDownloadView(Activity activity, View rootView, boolean showHeader) {
        this.activity = activity;
        this.rootView = rootView;
        this.showHeader = showHeader;
        pendingState = 0;
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        initViews();
        showLoading();
        refreshData(false);
    }

    /**
     * With this constructor no fetch starts. When the flag is set, initViews clears the shared
     * list and shows the goodplay_txt view, so the screen starts empty.
     */
    public GameDownloadView(Activity activity, View rootView, boolean showHeader,boolean fromGoodPlay) {
        this.activity = activity;
        this.rootView = rootView;
        this.showHeader = showHeader;
        pendingState = 0;
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        this.fromGoodPlay = fromGoodPlay;
        initViews();
    }

    /**
     * Builds an underlined link that opens Constant.DOWNLOAD_INTRODUCE_URL.
     */
    public View createFooterView() {
        TextView footer = new TextView(activity);
        footer.setWidth(LayoutParams.MATCH_PARENT);
        String html = String.format("<u>%s</u>", activity.getString(R.string.support_official));
        footer.setText(Html.fromHtml(html));
        footer.setTextColor(Color.parseColor("#33b6e7"));
        footer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        footer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Targets the stock browser class explicitly only when that package is
                    // installed. Otherwise the system resolves any handler for the URL.
                    if (McLauncherUtil.isPackageInstalled(activity, "com.android.browser")) {
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    }
                    intent.setData(Uri.parse(Constant.DOWNLOAD_INTRODUCE_URL));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // If starting the view intent throws, for example because no activity handles
                    // it, this falls back to the in-app web page with
                    // Constant.DOWNLOAD_INTRODUCE_APP_URL. A second failure is only printed.
                    try {
                        Intent intent = new Intent(activity, WebNormalActivity.class);
                        intent.putExtra("url", Constant.DOWNLOAD_INTRODUCE_APP_URL);
                        activity.startActivity(intent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

            }
        });
        return footer;
    }

    public void showLoading() {
        // The indicator stays hidden in the flag mode, while hideLoading always hides it.
        if (loadingView != null && !fromGoodPlay) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * Must run before refreshData or updateListState, because those use adapter, errorLayout and
     * loadingView bound here. retryText triggers a forced refresh that ignores an already-filled
     * shared list.
     */
    public void initViews() {
        gameList = (ListView) rootView.findViewById(R.id.game_list);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
        loadingView = rootView.findViewById(R.id.text_loading);
        retryText = (TextView) rootView.findViewById(R.id.retry);
        retryText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshData(true);
            }
        });
        adapter = new GameListAdapter();
        // Header and footer are added before setAdapter, which older platform versions require for
        // ListView headers and footers. updateVersionText is called only here because
        // mcVersionText and uninstallBtn exist only when the header was created.
        if (showHeader) {
            gameList.addHeaderView(createHeaderView());
            updateVersionText();
        }
        if(!fromGoodPlay){
            gameList.addFooterView(createFooterView());
        }
        gameList.setAdapter(adapter);
        // In the flag mode the shared list is emptied and the adapter is told, so no rows left by
        // another instance stay visible.
        if (fromGoodPlay) {
            rootView.findViewById(R.id.goodplay_txt).setVisibility(View.VISIBLE);
            retryText.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            downloadInfos.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The uninstall button records the current game version through GameUtils, then sends a delete
     * intent for the game package, and the system shows its own uninstall screen.
     */
    public View createHeaderView() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.download_game_head, null);
        mcVersionText = (TextView) headerView.findViewById(R.id.mc_version);
        uninstallBtn = (Button) headerView.findViewById(R.id.uninstall_btn);
        uninstallBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GameUtils.saveCurrentMcVersion();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:com.mojang.minecraftpe"));
                activity.startActivity(intent);
            }
        });
        return headerView;
    }

    /**
     * Shows the label_uninstall text when getMCVersion returns null. The uninstall button is
     * clickable only when the game is installed and gets a grey background otherwise.
     */
    public void updateVersionText() {
        String mcVersion = McInstallInfoUtil.getMCVersion(activity);
        mcVersionText.setText(activity.getResources().getString(R.string.label_mygame) + "\n"
                + (mcVersion == null ? activity.getResources().getString(R.string.label_uninstall) : mcVersion));
        if (McInstallInfoUtil.isInstallMc(activity)) {
            uninstallBtn.setBackgroundResource(R.drawable.mc_detail_view_uninstall_bg);
            uninstallBtn.setClickable(true);
        } else {
            uninstallBtn.setBackgroundResource(R.drawable.grey_btn_style);
            uninstallBtn.setClickable(false);
        }
    }

    /**
     * Returns early when the activity is finishing so its views are not touched. With fromLocal
     * true and rows present, it shows the list and hides the error layout. Every other case shows
     * the error layout alongside the list, plus a no-network toast when offline.
     */
    private void updateListState(boolean fromLocal) {
        if (activity.isFinishing()) {
            return;
        }
        if (fromLocal && downloadInfos.size() > 0) {
            errorLayout.setVisibility(View.INVISIBLE);
            hideLoading();
            gameList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
            errorLayout.setVisibility(View.VISIBLE);
            hideLoading();
            gameList.setVisibility(View.VISIBLE);
            if (!NetToolUtil.isNetworkAvailable(activity)) {
                ToastUtil.showToast(activity.getApplicationContext(), R.string.no_wifi);
            }
        }
    }

    /**
     * Fetches when forced by retry or when the shared list is empty; otherwise the static list
     * from an earlier fetch is shown at once. A fetch always ends in refreshHandler, which calls
     * updateListState(true).
     */
    public void refreshData(final boolean fromRefresh) {
        if (fromRefresh || downloadInfos.size() <= 0) {
            adapter.notifyDataSetChanged();
            showLoading();
            errorLayout.setVisibility(View.GONE);
            fetchDownloadInfos(
                    activity,
                    AppPreferences.getChannel(activity),
                    refreshHandler);
        } else {
            updateListState(true);
        }

    }

    /**
     * Runs on the worker thread started by a row click and blocks for the whole download. It
     * expects the click to have set downloadUrl already and returns urlIsNull otherwise.
     */
    public NetToolUtil.DownloadResultType downloadGame(int index, MCDownloadInfos info) {
        if (downloadUrl == null) {
            return NetToolUtil.DownloadResultType.urlIsNull;
        }
        // Counts the attempt under the key from getCountKey before any file work.
        StatisticsUtil.onEvent(activity, "new_" + getCountKey(info), (String) null);
        downloadProgress = 0;
        // The file name is everything after the last slash. A URL ending in /game.apk gives
        // game.apk and the partial file game.apk.temp, both in the public Downloads directory.
        String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        String tempFilename = filename + ".temp";
        String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + File.separator + tempFilename;
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath()
                + File.separator + filename;

        CrashHandler.getInstance().clearBuffer(logBuffer);
        CrashHandler.getInstance().appendLog(logBuffer, "sdkVersion=" + sdkVersion);
        File apkFile = new File(filePath);
        String url = downloadUrl;
        NetToolUtil.DownloadResultType result = null;
        try {

            // A leftover file whose checksum doesn't match is deleted so it is downloaded again. A
            // matching file is kept, and the download block below is skipped.
            if (apkFile.exists() && !checkMd5(apkFile, info)) {
                apkFile.delete();// 删除错误的安装包
            }
            // Offline returns noNetwork and releases the lock; the log buffer is not written on
            // this path.
            if (!NetToolUtil.isNetworkAvailable(activity)) {
                downloadUrl = null;
                return NetToolUtil.DownloadResultType.noNetwork;
            }
            // Downloads into the .temp path so a partial file never carries the final name.
            if (!apkFile.exists()) {
                CrashHandler.getInstance().appendLog(logBuffer, "begin download ->" + filename);
                result = NetToolUtil.downloadFile(downloadUrl, downloadPath, progressHandler, logBuffer, activity);
                // Each fallback attempt runs only when the previous one failed, its result allows
                // a retry and downloadUrl is still set. Each attempt swaps the host in the primary
                // URL for the next alternative host. The failed primary URL is reported on a
                // separate thread so this one isn't held up.
                if (!result.equals(DownloadResultType.sucess) && result.getReTry() && downloadUrl != null) {//尝试备用下载地址
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            NetToolUtil.reportFailedUrl(activity, downloadUrl);
                        }
                    }).start();
                    result = NetToolUtil.downloadFile(downloadUrl.replace("pkg.gamehost.example", "img.gamehost.example"),
                            downloadPath, progressHandler,
                            logBuffer, activity);
                }

                if (!result.equals(DownloadResultType.sucess) && result.getReTry() && downloadUrl != null) {
                    result = NetToolUtil.downloadFile(downloadUrl.replace("pkg.gamehost.example", "data.gamehost.example"),
                            downloadPath, progressHandler,
                            logBuffer, activity);
                }

                if (!result.equals(DownloadResultType.sucess) && result.getReTry() && downloadUrl != null) {
                    result = NetToolUtil.downloadFile(downloadUrl.replace("pkg.gamehost.example", "203.0.113.10:8021"),
                            downloadPath, progressHandler,
                            logBuffer, activity);
                }

                if (!result.equals(DownloadResultType.sucess) && result.getReTry() && downloadUrl != null) {
                    result = NetToolUtil.downloadFile(downloadUrl.replace("pkg.gamehost.example", "203.0.113.11:8021"),
                            downloadPath, progressHandler,
                            logBuffer, activity);
                }

                if (!result.equals(DownloadResultType.sucess) && result.getReTry() && downloadUrl != null) {
                    result = NetToolUtil.downloadFile(downloadUrl.replace("pkg.gamehost.example", "203.0.113.12:8021"),
                            downloadPath, progressHandler,
                            logBuffer, activity);
                }

                // Reached only when the last alternative also failed with a retryable result. It
                // records a network-failure event when netFail says so, and always records a
                // detail event carrying the result name.
                if (!result.equals(DownloadResultType.sucess) && result.getReTry() && downloadUrl != null) {
                    if (NetToolUtil.DownloadResultType.netFail(result)) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("net_fail", "net problem");
                        StatisticsUtil.onEvent(activity, String.format("new_%s_failure", getCountKey(info)), map);
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("fail msg", result.getName());
                    StatisticsUtil.onEvent(activity, String.format("new_%s_failure_detail", getCountKey(info)), map);

                    CrashHandler.getInstance().appendLog(logBuffer, "download failure->" + filename);
                }
                // On success, any existing file with the final name is removed before the .temp
                // file is renamed to it.
                if (result.equals(DownloadResultType.sucess)) {
                    File partfile = new File(downloadPath);
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    partfile.renameTo(apkFile);
                    CrashHandler.getInstance().appendLog(logBuffer, "download success->" + filename);
                }

            }
            // The log is written whether the file was downloaded just now or was already present;
            // the lock is then released.
            CrashHandler.getInstance().writeLog(logBuffer.toString(), logFileName);
            downloadUrl = null;
        } catch (Exception e) {
            downloadUrl = null;
            e.printStackTrace();
        }

        // The checksum is checked again here whether the file was just downloaded or was already
        // on disk.
        if (apkFile.exists()) {
            // On a mismatch the URL is reported from the local url copy, because downloadUrl has
            // been cleared by now. The file is then deleted and fileMd5Error is returned.
            if (!checkMd5(apkFile, info)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(String.format("%s_md5check_failure", getCountKey(info)),
                        NetToolUtil.DownloadResultType.fileMd5Error.getName());
                StatisticsUtil.onEvent(activity, String.format("new_%s_failure", getCountKey(info)), map);
                CrashHandler.getInstance().appendLog(logBuffer, "md5 check failure->" + filename);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetToolUtil.reportFailedUrl(activity, url);
                    }
                }).start();
                apkFile.delete();// 删除错误的安装包
                return NetToolUtil.DownloadResultType.fileMd5Error;
            } else {
                try {
                    // When the game is installed and either the installed copy is not official or
                    // its version code is higher than the archive's, the installer is not started
                    // and an uninstall prompt appears instead. For example, installed 50 against
                    // archive 40 gives 50 > 40, so the prompt is shown. If the archive can't be
                    // read, pi is null and backuVersionCode stays 0.
                    if (McInstallInfoUtil.isInstallMc(activity)) {
                        int mcVersionCode = McInstallInfoUtil.getMCVersionCode(activity);
                        PackageInfo pi = activity.getPackageManager()
                                .getPackageArchiveInfo(apkFile.getAbsolutePath(),
                                        PackageManager.GET_ACTIVITIES);
                        int backuVersionCode = 0;
                        if (pi != null) {
                            backuVersionCode = pi.versionCode;
                        }
                        if (!PackageSignatureUtil.isOfficialInstalled(activity)
                                || mcVersionCode > backuVersionCode) {
                            // The dialog is posted to the UI thread because this method runs on
                            // the worker thread. Returning sucess here means the caller shows no
                            // failure toast.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.showTwoButtonDialog(activity,
                                            activity.getResources()
                                                    .getString(
                                                            R.string.lable_download_change_version),
                                            activity.getResources().getString(R.string.btn_unistall),
                                            activity.getResources().getString(
                                                    R.string.cancel), new ArgsCallback() {
                                                @Override
                                                public void handle(Object... args) {
                                                    try {
                                                        // A first argument of "1" counts as the uninstall
                                                        // choice and reuses the header button's click
                                                        // handler. Without a header, uninstallBtn is null
                                                        // and the NullPointerException is caught and
                                                        // printed.
                                                        if (args != null && args[0].toString().equals("1")) {
                                                            uninstallBtn.performClick();
                                                        }
                                                    } catch (NullPointerException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            });
                            return NetToolUtil.DownloadResultType.sucess;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hands the verified archive to the system package installer through a file URI.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                activity.startActivity(i);
                return NetToolUtil.DownloadResultType.sucess;
            }
        } else {
            // With no file on disk, returns the last download result if it failed, otherwise
            // unKnowError, which also covers result still being null.
            if (result != null && !result.equals(DownloadResultType.sucess)) {
                return result;
            } else {
                return NetToolUtil.DownloadResultType.unKnowError;
            }
        }
    }

    /**
     * Both checksums must be non-null and equal ignoring case, so a missing expected value always
     * counts as a mismatch. The computed and expected values are appended to logBuffer.
     */
    public boolean checkMd5(File apkFile, MCDownloadInfos info) {
        MD5 mD5 = new MD5();
        String localMd5 = mD5.getMD5(apkFile);
        String apkMd5 = getMd5(info);
        CrashHandler.getInstance().appendLog(logBuffer,
                "check MD5->md5:" + localMd5 + ",apkmd5" + apkMd5);
        return (apkMd5 != null && localMd5 != null && localMd5.equalsIgnoreCase(apkMd5)) ? true : false;
    }

    /**
     * Static, so no instance is needed; results land in the shared downloadInfos. Completion is
     * signaled by sending message 0 to handler, skipped when handler is null, and exceptions
     * thrown while starting the request are only printed.
     */
    public static void fetchDownloadInfos(final Context context, String channel, final Handler handler) {
        try {

            // The cache file sits in the app's internal files directory. It is rewritten on each
            // non-empty successful response and read back when the request fails or the device is
            // offline.
            final String filePath = context.getFilesDir().getPath() + File.separator
                    + "download_infos";
            final Gson gson = new Gson();
            if (NetToolUtil.isNetworkAvailable(context)) {
                ServiceRegistry.getDataSource().getStringByKey("/selbezo-config/mc-download-v4",
                        new ValueCallback2<String>() {

                            @Override
                            public void onFailure(int code, String message) {
                                String result = FileUtils.readFileLines(new File(filePath));
                                if (!TextUtil.isEmpty(result))
                                    parseDownloadInfos(result, gson);
                                if (handler != null)
                                    handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onSuccess2(String result) {
                                if (!TextUtil.isEmpty(result)) {
                                    // The cache is overwritten before parsing, so it holds the raw
                                    // response even if parsing then fails.
                                    FileUtils.writeToFile(filePath, result, false);
                                    parseDownloadInfos(result, gson);
                                }
                                if (handler != null)
                                    handler.sendEmptyMessage(0);

                            }

                            @Override
                            public boolean isCancelled() {
                                // Never reports cancellation, so the callback always delivers.
                                return false;
                            }

                        });
            } else {
                // Offline path matches onFailure: cached text is parsed if present and the handler
                // is signaled either way.
                String result = FileUtils.readFileLines(new File(filePath));
                if (!TextUtil.isEmpty(result)) {
                    parseDownloadInfos(result, gson);
                }
                if (handler != null)
                    handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the text into MCDownloadInfosResponeOld and swaps its versions into downloadInfos. An
     * empty versions list or a parse exception leaves the previous list untouched.
     */
    public static void parseDownloadInfos(String result, Gson gson) {
        try {
            if (!TextUtil.isEmpty(result)) {

                MCDownloadInfosResponeOld res = gson.fromJson(
                        result, new TypeToken<MCDownloadInfosResponeOld>() {
                        }.getType());
                if (res != null && res.versions.size() > 0) {
                    downloadInfos.clear();
                    downloadInfos.addAll(res.versions);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the statistics key by removing every "0." from the version and turning dots into
     * underscores, so "0.10.5" becomes "10.5" and then "download_10_5_count". A bare "10", as from
     * "0.10", is mapped to "105", giving "download_105_count". Null info or a null version returns
     * an empty string.
     */
    private String getCountKey(MCDownloadInfos info) {
        if (info == null || info.version == null) {
            return "";
        }
        String key = info.version.replace("0.", "");
        if (key != null && key.equals("10")) {
            key = "105";
        }
        return "download_" + key.replaceAll("\\.", "_") + "_count";
    }

    /**
     * Index 0 picks the primary link; any other index picks the MC_DL_URL_BD fields. Below API 14
     * the _23 fields come first with _42 as fallback. From 14 through 16 the _42 fields come first
     * with _23 as fallback. From 17 on the unsuffixed fields are used with no fallback.
     */
    private String getDownloadUrl(MCDownloadInfos info, int index) {
        if (info == null) {
            return null;
        }
        if (sdkVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (index == 0) {
                if (info.MC_DL_URL_23 == null) {
                    return info.MC_DL_URL_42;
                }
                return info.MC_DL_URL_23;
            }

            else {
                if (info.MC_DL_URL_BD_23 == null) {
                    return info.MC_DL_URL_BD_42;
                }
                return info.MC_DL_URL_BD_23;
            }
        } else if (sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (index == 0) {
                if (info.MC_DL_URL_42 == null) {
                    return info.MC_DL_URL_23;
                }
                return info.MC_DL_URL_42;
            } else {
                if (info.MC_DL_URL_BD_42 == null) {
                    return info.MC_DL_URL_BD_23;
                }
                return info.MC_DL_URL_BD_42;
            }
        } else {
            if (index == 0) {
                return info.MC_DL_URL;
            }
            return info.MC_DL_URL_BD;
        }
    }

    /**
     * Uses the same API-level ranges and fallbacks as getDownloadUrl with index 0, so the expected
     * checksum matches the primary link chosen for this device. Unlike getDownloadUrl, it has no
     * null check on info.
     */
    private String getMd5(MCDownloadInfos info) {
        if (sdkVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            if (info.MC_DL_URL_23_MD5 == null) {
                return info.MC_DL_URL_42_MD5;
            }
            return info.MC_DL_URL_23_MD5;
        } else if (sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (info.MC_DL_URL_42_MD5 == null) {
                return info.MC_DL_URL_23_MD5;
            }
            return info.MC_DL_URL_42_MD5;
        } else {
            return info.MC_DL_URL_MD5;
        }

    }

    /**
     * Reads rows straight from the static downloadInfos, so any change to that list needs a
     * notifyDataSetChanged call before the list redraws.
     */
    class GameListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getInfoAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return downloadInfos.size();
        }

        public MCDownloadInfos getInfoAt(int position) {
            return downloadInfos.get(position);
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            final ItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.download_game_item,
                        null);
                holder = new ItemHolder();
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.downing_bar_box);
                holder.actionText = (TextView) convertView.findViewById(R.id.action_txt_box);
                holder.titleText = (TextView) convertView.findViewById(R.id.text);
                holder.baiduLayout = (RelativeLayout) convertView.findViewById(R.id.download_mc_baidu);
                holder.selbeZoLayout = (RelativeLayout) convertView.findViewById(R.id.download_mc_box);
                holder.browserLayout = (RelativeLayout) convertView.findViewById(R.id.download_browser);
                holder.editionTipText = (TextView) convertView.findViewById(R.id.edition_tip);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            try {
                final MCDownloadInfos info = getInfoAt(i);
                // Only the primary link is used for the in-app download, the browser button and
                // progress matching.
                final String url = getDownloadUrl(info, 0);
                if (info != null) {
                    String titleStr = info.MC_DL_URL_TITLE;
                    String tipStr = info.MC_DL_URL_TIP;
                    holder.titleText.setText(titleStr);
                    holder.editionTipText.setText(tipStr);
                    // Progress appears only on the row whose primary URL equals the one being
                    // downloaded. Two rows sharing a URL would both show it.
                    if (downloadUrl != null && url != null && downloadUrl.equals(url)) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(downloadProgress);
                        holder.actionText.setText(activity.getResources().getString(
                                R.string.loading)
                                + downloadProgress + "%");
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.actionText.setText(activity.getResources().getText(
                                R.string.ver_download1));
                    }

                    // Opens the primary link in an external app. Exceptions from starting it are
                    // ignored.
                    holder.browserLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                if (url == null) {
                                    ToastUtil.showToast(activity.getApplicationContext(),
                                            R.string.toast_downloading_mc_nopath);
                                } else {
                                    Intent gsIntent = new Intent(Intent.ACTION_VIEW);
                                    gsIntent.setData(Uri.parse(url));
                                    activity.startActivity(gsIntent);
                                    StatisticsUtil.onEvent(activity,
                                            getCountKey(info) + "_browser", (String) null);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });

                    holder.baiduLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Uses the secondary link (index 1). When it is empty, the error
                            // layout is shown through updateListState(false).
                            if (!TextUtil.isEmpty(getDownloadUrl(info, 1))) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(getDownloadUrl(info, 1))));
                                StatisticsUtil.onEvent(activity,
                                        getCountKey(info) + "_wangpan", (String) null);
                            } else {
                                // 没有网盘地址时显示错误状态
                                updateListState(false);
                            }
                        }
                    });

                    holder.selbeZoLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // A non-null downloadUrl means a download is already running, so
                                // rows of this instance download one at a time.
                                if (downloadUrl != null) {
                                    ToastUtil.showToast(activity.getApplicationContext(),
                                            R.string.toast_downloading_mc);
                                } else {
                                    // Set before the thread starts, because downloadGame reads it
                                    // and returns urlIsNull when it is null.
                                    downloadUrl = url;
                                    if (downloadUrl == null) {
                                        ToastUtil.showToast(activity.getApplicationContext(),
                                                R.string.toast_downloading_mc_nopath);
                                    } else {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    final NetToolUtil.DownloadResultType result = downloadGame(
                                                            i, info);
                                                    // Cleared again after downloadGame returns, so the
                                                    // lock is released whatever the outcome.
                                                    downloadUrl = null;
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Progress is reset and the list redrawn on the UI
                                                            // thread, so the row goes back to its download
                                                            // label.
                                                            downloadProgress = 0;
                                                            if (adapter != null)
                                                                adapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                    // Any result other than sucess is shown as a toast
                                                    // with the result's name.
                                                    if (!result.equals(DownloadResultType.sucess)) {
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ToastUtil.showToast(activity,
                                                                        result.getName());
                                                            }
                                                        });
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Caches one row's child views in the convertView tag so getView skips repeated
         * findViewById calls.
         */
        class ItemHolder {
            private ProgressBar progressBar;
            private TextView actionText;
            private RelativeLayout selbeZoLayout;
            private RelativeLayout baiduLayout;
            private RelativeLayout browserLayout;
            private TextView titleText;
            private TextView editionTipText;
        }
    }

    /**
     * Created at field initialization with the no-argument constructor, so it is bound to the
     * looper of the thread building this object. Its msg.what value is taken as the current
     * percentage.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                downloadProgress = msg.what;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Receives message 0 from fetchDownloadInfos once the shared list has been refreshed or left
     * as it was. With an empty list, updateListState falls into its error branch.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateListState(true);

        }
    };
}
