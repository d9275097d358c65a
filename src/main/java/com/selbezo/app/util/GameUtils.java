/*
 * Launches the game from the toolbox and gathers the helpers around that launch: count formatting,
 * usage statistics, map saving, material data loading, encrypted-resource filtering and a mod
 * debug log. A typical start runs startMcAfterCheck, which gates on version and then shows the
 * addon suggestion or the start-options dialog, and ends in startMcByType. That method either goes
 * through MemoryCleanActivity, or calls launchMinecraftPe for a plain package launch, or calls
 * launchMc, which checks version and whitelist, filters encrypted resources and then uses the
 * plugin's floating-window start. All state is static and shared across the process: appContext
 * must be set through setContext before the methods that read it, startLog collects start messages
 * written to startGame.txt, and Constant.gameWhiteList is filled lazily from a local config file.
 * Network statistics and mod-log writes run on ExecutorEngine's executor rather than on the
 * calling thread.
 */
package com.selbezo.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.activity.StarActivity;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.dialog.StartOptionsDialog;
import com.duowan.groundhog.mctools.activity.memoryClean.MemoryCleanActivity;
import com.duowan.groundhog.mctools.activity.texture.TextureManager;
import com.duowan.groundhog.mctools.mcfloat.MapBackupPanel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.apiutil.MD5;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.log.CrashHandler;
import com.selbezo.core.log.LogBuffer;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.core.texture.TexturePackManager;
import com.selbezo.core.world.WorldSaver;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.McVersion;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.JsItem;
import com.selbezo.model.persistence.McResources;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.pesdk.archive.entity.Options;
import com.selbezo.pesdk.archive.io.xml.MaterialIconLoader;
import com.selbezo.pesdk.archive.io.xml.MaterialLoader;
import com.selbezo.pesdk.archive.material.Material;
import com.selbezo.pesdk.archive.util.OptionsUtil;
import com.selbezo.pesdk.launcher.LauncherFunc;
import com.selbezo.pesdk.launcher.LauncherManager;
import com.selbezo.pesdk.mcfloat.util.EncryptUtil;
import com.selbezo.pesdk.util.LauncherMcVersion;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.FileUtils;
import com.selbezo.util.Logger2;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.network.HttpClientHolder;
import com.tencent.bugly.crashreport.BuglyLog;

import com.duowan.groundhog.mctools.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the fields below act as process-wide state shared by all callers
 * rather than per-instance data.
 */
public class GameUtils {


    /**
     * Used as the tag for the Logger2 lines written by the statistics methods.
     */
    public static String TAG = "ToolUtils";
    public static boolean enabled = true;
    public static LOG_LEVEL logLevel = LOG_LEVEL.VERBOSE;

    public static Map<String, Integer> intCounts = new HashMap<String, Integer>();
    public static Map<String, Integer> stringCounts = new HashMap<String, Integer>();

    public static List<String> pendingList = null;
    public static String cachedVersion = null;

    /**
     * Held statically after setContext; isSameVersion, saveCurrentMcVersion, restartToStarActivity
     * and the writeModLog task all dereference it, so they need setContext to have run first.
     */
    protected static Context appContext = null;

    public static Map<String, JsItem> jsItemCache = new HashMap<String, JsItem>();

    /**
     * Accumulates messages about start attempts; startGameWithArgs clears it first, and each later
     * append is followed by writing the whole buffer to startLogFileName.
     */
    private static StringBuffer startLog = new StringBuffer();
    private static String startLogFileName = "startGame.txt";
    protected static boolean forceRestart = false;
    /**
     * When true, startMcAfterCheck refuses to start unofficial builds or the listed 0.14 builds;
     * it is public and mutable, so other code can switch this gate off.
     */
    public static boolean checkOfficialVersion = true;
    /**
     * Tri-state cache for isSupportedAndroid: -1 means not yet computed, 1 supported, 0 not
     * supported.
     */
    private static byte androidVersionState = -1;

    public static String lastStartAction = null;
    // 监听谷歌服务是否安装，安装完成后删除下载的安装包
    static BroadcastReceiver googlePlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getDataString() is the package URI of the added app, so contains() matches the store
            // package name anywhere inside it.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                if (intent.getDataString().contains("com.android.vending")) {
                    // Path of the downloaded installer on external storage; once the package shows
                    // up as installed, the file is removed.
                    File file = new File(android.os.Environment.getExternalStorageDirectory() + "/mctools/GooglePlay.apk");
                    if (file.exists()) {
                        file.delete();
                    }
                    if (context != null) {
                        // The receiver unregisters itself after the first matching install, so
                        // later installs no longer reach it; this call requires it to have been
                        // registered on this same context.
                        context.unregisterReceiver(this);
                    }
                }

            }

        }
    };

    /**
     * The stored reference lives as long as the process, so whatever context is passed here stays
     * reachable for that long.
     */
    public static void setContext(Context context) {
        appContext = context;
    }


    /**
     * Treats args as key/value pairs but only reads the first pair; a null array or an odd count
     * skips parsing entirely. Example: ("objectId", 42) sets objectId to "42", which on its own
     * sends the start down the McLauncherUtil path used for the ChinaGame install type.
     */
    public static void startGameWithArgs(final Activity activity, Object... args) {
        String objectId = null;
        if (args != null && args.length % 2 == 0) {
            try {
                String key = String.valueOf(args[0]);
                if (key.equals("TopicDetailActivity")) {
                    // Opening from TopicDetailActivity resets Constant.GAME_LIVE_POSTID to 0.
                    Constant.GAME_LIVE_POSTID = 0L;
                } else if (key.equals("objectId")) {
                    objectId = String.valueOf(args[1]);
                } else if (key.equals("home")) {
                    String value = String.valueOf(args[1]);
                    value.equals("1");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This hand-off returns before startLog is cleared or any statistics event fires.
        if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode() || objectId != null) {
            McLauncherUtil.startNetEaseGame(activity, objectId);
            return;
        }

        try {
            // Clearing first means startGame.txt reflects only this attempt.
            CrashHandler.getInstance().clearBuffer(startLog);
            StatisticsUtil.onEvent(activity, "start_mc_btn", "");
            AppPreferences.isFloatingWindowStatus(activity);
            // An installed game is launched directly by package; otherwise the download page opens
            // and the calling activity is finished.
            if (McInstallInfoUtil.isInstallMc(activity)) {
                launchMinecraftPe(activity);
                return;
            }

            McLauncherUtil.openDownloadGame(activity);
            activity.finish();
        } catch (Exception e) {
            // Any failure is appended and the whole buffer is rewritten to startGame.txt before
            // the stack trace is printed.
            CrashHandler.getInstance().appendLog(startLog, "fail to start mc " + e.getMessage());
            CrashHandler.getInstance().writeLog(startLog.toString(), startLogFileName);
            e.printStackTrace();
        }

    }

    /**
     * True when the launcher plugin reports a non-empty newest supported version and the installed
     * game is not newer, or is newer but listed in Constant.gameWhiteList under the value from
     * McInstallInfoUtil.getVersion. A missing plugin, an empty maximum or any parse exception
     * yields false. The whitelist value is matched with contains(), so a value "1.2.0,1.2.5"
     * admits game version "1.2.5"; unlike launchMc, this method does not load the whitelist when
     * it is empty.
     */
    public static boolean isVersionSupported(Context context) {
        try {
            String gameVer = McInstallInfoUtil.getMCVersion(context);
            McVersion installedVersion = McVersion.fromVersionString(gameVer);
            if (LauncherManager.getInstance().getLauncherFunc() != null) {
                String maxVersion = LauncherManager.getInstance().getLauncherFunc().getSupportNewestGameVersion();
                if (!StringUtil.isEmpty(maxVersion)) {
                    McVersion max = McVersion.fromVersionString(maxVersion);
                    if (installedVersion.isNewer(max)) {
                        String selbezoVersion = McInstallInfoUtil.getVersion(context);
                        if (Constant.gameWhiteList.containsKey(selbezoVersion)) {
                            String gameVerWhite = Constant.gameWhiteList.get(selbezoVersion);
                            if (gameVerWhite.contains(gameVer)) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void showStartOptionsDialog(final Activity activity, final Integer startType) {
        // Memory cleaning defaults to on when the preference has never been written.
        final boolean memCleanEnabled = ToolUtils.getPreferences(0).getBoolean("isEnableMemClean2", true);

        boolean isVersionSupported = isVersionSupported(activity);

        StartOptionsDialog dialog = new StartOptionsDialog(activity, isVersionSupported,
                new StartOptionsDialog.Callback() {
                    @Override
                    public void onStartTypeSelected(int item) {
                        // A selection of -1 keeps the caller's startType, and any value from 0 up
                        // replaces it; unboxing startType here requires it to be non-null.
                        int stype = startType;
                        if (item > -1) {
                            stype = item;
                        }
                        // Always goes through startMcByType, which applies the plugin-support
                        // check and the memory-clean choice.
                        GameUtils.startMcByType(activity, memCleanEnabled, stype);

                    }

                    @Override
                    public void onCancel() {

                    }
                });
        dialog.setNeedShow(true);

        // An internal start never shows the dialog, and neither does an unsupported version; in
        // both cases the game starts straight away with the original startType.
        if (startType == Constant.startMcInternal || !isVersionSupported) {
            dialog.setNeedShow(false);
        }

        if (dialog.isNeedShow()) {
            dialog.show();
        } else {
            // no need to show the dialog, just start mc
            GameUtils.startMcByType(activity, memCleanEnabled, startType);
        }

    }

    /**
     * Runs the version gate and, if it passes, shows either the addon suggestion or the
     * start-options dialog. A refused version shows a tip dialog and starts nothing, and a plugin
     * start also ends here when prepareMcLaunch returns false.
     */
    public static void startMcAfterCheck(final Activity activity, final Integer startType) {
        // Logs a successful start and rewrites startGame.txt before any gating, so the file
        // reports success even when a later check blocks the start.
        com.selbezo.core.log.CrashHandler.getInstance().appendLog(startLog, "start mc success");
        CrashHandler.getInstance().writeLog(startLog.toString(), startLogFileName);

        if (checkOfficialVersion) {
            // init refreshes McInstallInfoUtil.mcv, which is read right after.
            McInstallInfoUtil.init(activity);
            LauncherMcVersion ver = McInstallInfoUtil.mcv;

            // For 0.14.x, a patch above 3 is refused (0.14.4 gives 4 > 3), and patch 1 with beta 1
            // or 2 is refused with the yyb tip, so 0.14.1 beta 2 stops and 0.14.2 passes. Versions
            // outside 0.14 are refused only when not isOfficial, and 0.14 builds skip the
            // isOfficial test.
            if (ver.getMajor() == 0 && ver.getMinor() == 14) {
                if (ver.getPatch() > 3) {
                    String tips = activity.getResources().getString(R.string.dialog_tips_14_99);
                    DialogHelper.showUseOfficialDialog(activity, tips);
                    return;
                }

                boolean isYYBVersion = false;
                if (ver.getPatch() == 1) {
                    isYYBVersion = ver.getBeta() == 1 || ver.getBeta() == 2;
                }
                if (isYYBVersion) {
                    String tips = activity.getResources().getString(R.string.dialog_tips_14_yyb);
                    DialogHelper.showUseOfficialDialog(activity, tips);
                    return;
                }
            } else if(!ver.isOfficial){
                String tips = activity.getResources().getString(R.string.dialog_tips_check_official);
                DialogHelper.showUseOfficialDialog(activity, tips);
                return;
            }
        }

        // A plugin start needs prepareMcLaunch; false means the restart dialog took over and this
        // start ends.
        if (Constant.startMcWithPlug == startType) {
            if (!prepareMcLaunch(activity)) {
                return;
            }
        }
        // Below API 11 only a toast is shown, and the start still continues.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_skd23);
        }
        // The stored world location is reset to empty before each start.
        AppPreferences.setWorldLocation(activity, "");
        boolean shouldAddonSuggest = McInstallInfoUtil.isNewerThan_1_0_4_0() &&
                McInstallInfoUtil.isOlderThanX(LauncherMcVersion.fromVersionString("1.0.4.11")) &&
                !ToolUtils.getPreferences(0).getBoolean("addon_suggest_shutdown", false);
        if (shouldAddonSuggest) {
            showAddonSuggestDialog(activity, startType);
        } else {
            showStartOptionsDialog(activity, startType);
        }

    }

    /**
     * A plugin start on a device that fails the legacy Android check is dropped silently. With
     * memory clean on, MemoryCleanActivity cleans first and then starts the game by the same type;
     * otherwise an internal start opens the game directly, and every other type goes through
     * launchMc.
     */
    public static void startMcByType(Activity activity, boolean memCleanEnabled, Integer startType) {
        if (startType != null && startType.equals(Constant.startMcWithPlug)) {
            if (!McLauncherUtil.isLegacyAndroidSupported(activity)) {
                return;
            }
        }
        if (memCleanEnabled) {
            // startType is unboxed for the extra, so it must be non-null on this path;
            // MemoryCleanActivity receives it as the int extra "startType".
            activity.startActivity(new Intent(activity, MemoryCleanActivity.class).putExtra("startType", startType.intValue()));
        } else if (startType.equals(Constant.startMcInternal)) {
            launchMinecraftPe(activity);
        } else {
            launchMc(activity);
        }
    }


    /**
     * Returns true only when the stored and installed game versions match and the launcher plugin
     * is loaded. Otherwise it clears texture packs, the opened-JS list and the material maps, and
     * returns the restart dialog's result. loadMaterialData then reloads materials, because it
     * only loads when those maps are empty.
     */
    public static boolean prepareMcLaunch(Context context) {
        boolean isSameVersion = isSameVersion();
        Log.d("Mc/Launche2", "isSameVersion=" + isSameVersion);
        if (isSameVersion && LauncherManager.getInstance().getLauncherFunc() != null) {
            return true;
        } else {
            TexturePackManager.getInstance().clearTexturePacks();
            AppUtil.clearJsOpened();
            Material.materialTypeDataMaps.clear();
            return DialogHelper.showRestartGameDialog(context, isSameVersion);
        }
    }

    public static boolean startMcWithoutCheck(Context context) {
        // Always shows the restart dialog, passing false as if the versions differed.
        return DialogHelper.showRestartGameDialog(context, false);
    }

    /**
     * ChinaGame and coexistGame installs always count as the same. With nothing stored, the
     * current version is saved and false is returned, so the first plugin start goes through the
     * restart dialog. Differing strings are compared field by field: a major or minor change
     * always counts as different, a patch change does for minor 14, minor 15 and 1.0.x, and minor
     * 15 also compares beta.
     */
    public static boolean isSameVersion() {
        String localVersion = AppPreferences.getMcCurrentVersion(appContext);
        String currentVersion = McInstallInfoUtil.getMCVersion(appContext);
        if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode() || GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.coexistGame.getCode()) {
            return true;
        }
        Log.d("Mc/Launche2", "localVersion=" + localVersion + ", currentVersion=" + currentVersion);
        if (localVersion == null) {
            AppPreferences.setMcCurrentVersion(appContext, currentVersion);
            return false;
        }
        // Example: stored 0.15.1 against installed 0.15.2 returns false on the patch rule, while
        // 1.1.0 against 1.1.3 passes every rule and returns true; the stored value is not updated
        // here when the strings differ.
        if (!localVersion.equals(currentVersion)) {
            McVersion mcV1 = McVersion.fromVersionString(localVersion);
            McVersion mcV2 = McVersion.fromVersionString(currentVersion);
            if (mcV1.getMajor() != mcV2.getMajor()) {
                return false;
            }

            if (mcV1.getMinor() != mcV2.getMinor()) {
                return false;
            }

            if (mcV1.getMinor().intValue() == 14 && mcV1.getPatch() != mcV2.getPatch()) {
                return false;
            }

            if (mcV1.getMinor().intValue() == 15 && mcV1.getPatch() != mcV2.getPatch()) {
                return false;
            }

            if (mcV1.getMinor().intValue() == 15 && mcV1.getPatch() == mcV2.getPatch()
                    && mcV1.getBeta() != mcV2.getBeta()) {
                return false;
            }

            if (mcV1.getMajor().intValue() == 1 && mcV1.getMinor().intValue() == 0 && mcV1.getPatch() != mcV2.getPatch()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts StarActivity in a new task and then kills this process, so all static state is lost
     * and code after the call does not run.
     */
    public static void restartToStarActivity() {
        Intent intent = new Intent(appContext, StarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Records the installed version only when nothing is stored yet; an existing value is never
     * overwritten here.
     */
    public static void saveCurrentMcVersion() {
        String localVersion = AppPreferences.getMcCurrentVersion(appContext);
        if (StringUtil.isEmpty(localVersion)) {
            String currentVersion = McInstallInfoUtil.getMCVersion(appContext);
            AppPreferences.setMcCurrentVersion(appContext, currentVersion);
        }
    }

    /**
     * Decides whether the start can go through the launcher plugin; every check that fails, and
     * any exception during the checks, falls back to launchMinecraftPe.
     */
    public static void launchMc(Activity activity) {
        try {
            String version = McInstallInfoUtil.getMCVersion(activity);
            McVersion v = McVersion.fromVersionString(version);
            //1.于1.1.3.0 特殊处理
            if (v.getMajor().intValue() == 1 && v.getMinor().intValue() == 1 && v.getPatch().intValue() == 3 && v.getBeta().intValue() == 0) {
                GameUtils.launchMinecraftPe(activity);
                return;
            }
            if (McInstallInfoUtil.isOlderThan16()) {
                //4.低于1.6不需要check版本
            } else {
                //5.1.6版本以上需要检查工具箱兼容版本
                LauncherFunc launcherFunc = LauncherManager.getInstance().getLauncherFunc();
                // With no plugin, or a plugin reporting no newest supported version, the game
                // starts directly.
                if (launcherFunc == null) {
                    GameUtils.launchMinecraftPe(activity);
                    return;
                }
                String maxVersion = launcherFunc.getSupportNewestGameVersion();
                if (StringUtil.isEmpty(maxVersion)) {
                    GameUtils.launchMinecraftPe(activity);
                    return;
                }
                McVersion max = McVersion.fromVersionString(maxVersion);
                // A game newer than the plugin supports continues only if Constant.gameWhiteList
                // lists this game version under the toolbox's version string, matched as a
                // substring; the list is loaded from the local config when empty.
                if (v.isNewer(max)) {
                    //1-工具箱有白名单设置
                    String selbezoVersion = McInstallInfoUtil.getVersion(activity);

                    if (Constant.gameWhiteList == null || Constant.gameWhiteList.size() < 1) {
                        loadGameWhiteList();
                    }

                    if (Constant.gameWhiteList.containsKey(selbezoVersion)) {
                        String gameVerWhite = Constant.gameWhiteList.get(selbezoVersion);
                        if (gameVerWhite.contains(version)) {
                            // go forward
                        } else {
                            //直接启动，绕过工具箱
                            GameUtils.launchMinecraftPe(activity);
                            return;
                        }
                    } else {
                        //直接启动，绕过工具箱
                        GameUtils.launchMinecraftPe(activity);
                        return;
                    }
                } else {
                    //2-未高于工具箱支持的最新版本，工具箱兼容
                }

            }
        } catch (Exception e) {
            //直接启动，绕过工具箱
            GameUtils.launchMinecraftPe(activity);
            return;
        }

        try {
            // Records the opened mods and texture packs as Bugly log lines, so a later crash
            // report carries them; a failure here does not stop the start.
            BuglyLog.d("opened_mod", ToolUtils.getPreferences(0).getString("js_opened", ""));
            BuglyLog.d("opened_texture", TextureManager.currentPackNames());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Filters the opened script list and registers the encrypted skin, scripts and textures
        // before the game starts.
        checkEncryptedResources(activity);

        // A running game is killed, so the start that follows is a fresh launch.
        if (WorldSaver.isMinecraftRunning(activity)) {
            // MC正在运行，先杀掉进程
            McInstallInfoUtil.killMc(activity);
        }

        // 关闭安全模式
        AppPreferences.setZzSafeMode(activity, false);

        startMcWithFloatWindow2(activity);

    }


    /**
     * Starts whatever launch intent the package manager returns for the game package; if the
     * package is missing, the resulting exception is only printed.
     */
    public static void launchMinecraftPe(Activity activity) {
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void startMcWithFloatWindow2(Activity activity) {
        LauncherManager launcherManager = LauncherManager.getInstance();

        try {
            LauncherMcVersion mcVersion = McInstallInfoUtil.getLauncherMcVersion(activity);
            // A null version is logged as an empty string.
            String mcVerName = mcVersion == null ? "" : mcVersion.toString();
            BuglyLog.d("mc_version", mcVerName);

            // Only an available plugin starts the game; otherwise just a statistics event is sent
            // and nothing launches.
            if (launcherManager.isPluginAvailable()) {
                try {
                    // Resets game_haseverloggedintoxbl to 0 in the game options before launch;
                    // failures reading or writing the options are printed and do not block the
                    // start.
                    Options options = OptionsUtil.getInstance().getOptions();
                    if (options != null) {
                        options.setGame_haseverloggedintoxbl(0);
                        OptionsUtil.getInstance().writeOptions(options);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                launcherManager.getLauncherFunc().startMcWithFloatWindow(activity);
                StatisticsUtil.onEvent(activity, "start_mc_float", (String) null);
            } else {
                StatisticsUtil.onEvent(activity, "plugin_not_available", (String) null);
                Log.d("Mc/Launcher", "plugin is not available yet!");
            }
        } catch (Exception e) {
            // Any other failure is reported as plugin_load_fail and shown as a long toast.
            e.printStackTrace();
            StatisticsUtil.onEvent(activity, "plugin_load_fail", (String) null);
            ToastUtil.showToast(activity.getApplicationContext(), R.string.launcher_start_mc_fail, Toast.LENGTH_LONG);
        }
    }

    /**
     * Sends a resource-usage statistic on the executor, so it returns at once and reports back
     * only through handler. For statType 2 with objectType 2, it first POSTs to the userStatRecord
     * API and sends the stat GET, with the user id, only when the reply code is "200". All other
     * combinations send the GET without a user id.
     */
    public static void reportResourceStat(final Context context, final int statType, final long resourceId, final int objectType, final int pointType, final Handler handler) {
        // 资源使用统计
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                try {
                    String resultValue = "";
                    if (statType == 2 && objectType == 2) {
                        Gson gson = new Gson();
                        // Example: statType 2, objectType 2 and resourceId 55 give the API path
                        // "/userStatRecord/2/2/55.html".
                        String url = HttpEngine.toApiUrl("/userStatRecord/" + statType + "/" + objectType + "/" + resourceId + ".html");
                        resultValue = AppUtil.postRequest(context, url);
                        // The reply is parsed as a JSON object of string values; a missing "code"
                        // or "msg" key throws and is caught below, so nothing further is sent.
                        Map<String, String> result = gson.fromJson(resultValue, new TypeToken<Map<String, String>>() {
                        }.getType());
                        if (result != null) {
                            String code = result.get("code").toString();
                            String msg = result.get("msg").toString();
                            if (!StringUtil.isEmpty(code)) {
                                if (handler != null) {
                                    // The handler gets msg as obj, the numeric code as arg1 and
                                    // what 0x2766; a non-numeric code throws in Integer.valueOf
                                    // before sendMessage, and the rest is skipped.
                                    Message m = handler.obtainMessage();
                                    m.obj = msg;
                                    m.arg1 = Integer.valueOf(code);
                                    m.what = 0x2766;
                                    handler.sendMessage(m);
                                }
                                if (code.equals("200")) {
                                    MyApplication myApplication = (MyApplication) context.getApplicationContext();
                                    // The query carries the SSO user id and the current
                                    // milliseconds, e.g. st=2&ot=2&pt=1&oid=55&uid= followed by
                                    // the id and then &t=.
                                    String param = "?st=" + statType + "&ot=" + objectType + "&pt=" + pointType + "&oid=" + resourceId + "&uid=" + myApplication.getSsoUserId() + "&t="
                                            + System.currentTimeMillis();
                                    String baseUrl = HttpEngine.toStatUrl(param);
                                    String getResultValue = HttpClientHolder.get(context, baseUrl);
                                    resultValue = getResultValue;
                                }
                            }
                        }
                    } else {
                        // Same query without uid, e.g. "?st=3&ot=1&pt=0&oid=55&t=" followed by the
                        // current milliseconds.
                        String param = "?st=" + statType + "&ot=" + objectType + "&pt=" + pointType + "&oid=" + resourceId + "&t=" + System.currentTimeMillis();
                        String baseUrl = HttpEngine.toStatUrl(param);
                        String getResultValue = HttpClientHolder.get(context, baseUrl);
                        resultValue = getResultValue;
                    }
                    Logger2.log(TAG, "setMcResourceStart->" + resultValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fire-and-forget form of the plain branch of reportResourceStat: always a single GET without
     * a user id, with an int resource id and no handler.
     */
    public static void sendResourceStat(final Context context, final int statType, final int resourceId, final int objectType, final int pointType) {

        // 资源使用统计
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                try {
                    String param = "?st=" + statType + "&ot=" + objectType + "&pt=" + pointType + "&oid=" + resourceId + "&t=" + System.currentTimeMillis();
                    String baseUrl = HttpEngine.toStatUrl(param);
                    String getResultValue = HttpClientHolder.get(context, baseUrl);
                    Logger2.log(TAG, "setMcResourceStart->" + getResultValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public static void reportResourceStatSimple(final Context context, final long resourceId, final int objectType, final int pointType) {
        // statType 3 never matches the POST branch, so this always sends the plain GET and
        // notifies nobody.
        reportResourceStat(context, 3, resourceId, objectType, pointType, null);
    }

    /**
     * 格式化下载次数
     *
     * @param downloadCount
     * @return
     */
    public static String formatDownloadCount(Integer downloadCount) {
        // The resource pattern must hold one placeholder, which formatCount fills with the
        // abbreviated count.
        return formatCount(downloadCount, MyApplication.getInstance().getResources().getString(com.selbezo.core.R.string.download_count));
    }

    public static String formatDownloadCountNew(Integer downloadCount, String formattedSize) {
        // The pattern takes two arguments: the abbreviated count, then formattedSize unchanged.
        return formatCountWithArg(downloadCount, MyApplication.getInstance().getResources().getString(com.selbezo.core.R.string.download_count_new), formattedSize);
    }

    /***
     * 格式化收藏次数
     *
     * @param favorites
     * @return
     */
    public static String formatFavCount(Integer favorites) {
        return formatCount(favorites, MyApplication.getInstance().getResources().getString(com.selbezo.core.R.string.fav_count_new));
    }

    /**
     * 格式化评级数
     *
     * @param count
     * @return
     */
    public static String formatRateCount(Integer count) {
        return formatCount(count, MyApplication.getInstance().getResources().getString(com.selbezo.core.R.string.rate_count_new));
    }

    /**
     * 格式化数量
     *
     * @param count
     * @param formatStr
     * @return
     */
    public static String formatCount(Integer count, String formatStr) {
        // Thresholds are strict, and values are abbreviated to one decimal in the default locale.
        // Traces: 999 and 1000 print as they are; 1500 gives "1.5" plus label_thousand; 10000
        // gives "10.0" plus label_thousand; 12345 gives "1.2" plus label_wan; 25000000 gives "2.5"
        // plus label_million. A null count, or a pattern that String.format rejects, returns "".
        if (count != null) {
            try {
                if (count > 10000000) {
                    return String.format(formatStr, String.format("%.1f", (float) count.intValue() / (float) 10000000) + MyApplication.getInstance().getResources().getString(R.string.label_million));
                } else if (count > 10000) {
                    return String.format(formatStr, String.format("%.1f", (float) count / (float) 10000) + MyApplication.getInstance().getResources().getString(R.string.label_wan));
                } else if (count > 1000) {
                    return String.format(formatStr, String.format("%.1f", (float) count / (float) 1000) + MyApplication.getInstance().getResources().getString(R.string.label_thousand));
                } else {
                    return String.format(formatStr, String.valueOf(count));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Same steps as formatCount for Long counts; e.g. 3000000000L, which an Integer could not
     * hold, gives "300.0" plus label_million.
     */
    public static String formatLongCount(Long count, String formatStr) {
        if (count != null) {
            try {
                if (count > 10000000L) {
                    return String.format(formatStr, String.format("%.1f", (float) count.longValue() / (float) 10000000) + MyApplication.getInstance().getResources().getString(R.string.label_million));
                } else if (count > 10000L) {
                    return String.format(formatStr, String.format("%.1f", (float) count / (float) 10000) + MyApplication.getInstance().getResources().getString(R.string.label_wan));
                } else if (count > 1000L) {
                    return String.format(formatStr, String.format("%.1f", (float) count / (float) 1000) + MyApplication.getInstance().getResources().getString(R.string.label_thousand));
                } else {
                    return String.format(formatStr, String.valueOf(count));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * 格式化数量，附带额外参数
     *
     * @param count
     * @param formatStr
     * @return
     */
    public static String formatCountWithArg(Integer count, String formatStr, String format) {
        // Same thresholds and labels as formatCount, passing format unchanged as the pattern's
        // second argument.
        if (count != null) {
            try {
                if (count > 10000000) {
                    return String.format(formatStr, String.format("%.1f", (float) count.intValue() / (float) 10000000) + MyApplication.getInstance().getResources().getString(R.string.label_million), format);
                } else if (count > 10000) {
                    return String.format(formatStr, String.format("%.1f", (float) count / (float) 10000) + MyApplication.getInstance().getResources().getString(R.string.label_wan), format);
                } else if (count > 1000) {
                    return String.format(formatStr, String.format("%.1f", (float) count / (float) 1000) + MyApplication.getInstance().getResources().getString(R.string.label_thousand), format);
                } else {
                    return String.format(formatStr, String.valueOf(count), format);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * 是否有新消息
     *
     * @param c
     * @return
     */
    public static boolean hasUnreadMessages(Context c) {
        // The context's application must be MyApplication; the result is true when any of the five
        // unread counters is above zero.
        MyApplication app = (MyApplication) c.getApplicationContext();
        return app.getUnreadMessageCount() > 0 || app.getUnreadCommentCount() > 0 || app.getUnreadReplyCount() > 0
                || app.getUnreadNoticeCount() > 0 || app.getUnreadFansCount() > 0;
    }


    /**
     * 分享到QQ
     *
     * @param context
     * @param msgTitle
     * @param msgSubject
     * @param msgContent
     * @param imagePath
     */
    public static void shareToQq(Context context, String msgTitle, String msgSubject, String msgContent, String imagePath) {
        // With no image path the share is text/plain, and an existing file switches it to
        // image/png with a file URI stream; a path to a missing file leaves no type set at all.
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imagePath == null || imagePath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imagePath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/png");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        // The intent is pinned to one fixed activity of the chat app, and the chooser wraps that
        // pinned intent with msgTitle as its title.
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        intent.putExtra(Intent.EXTRA_SUBJECT, msgSubject);
        intent.putExtra(Intent.EXTRA_TEXT, msgContent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, msgTitle));
    }

    /**
     * Copies a world folder next to the original under a new name, then hands the renaming to
     * WorldSaver.changeMapName along with callback. On a failed copy or any exception, the
     * callback gets (1, destFolder), where destFolder is still null if the exception came before
     * it was set. Each step is also shown as a toast and logged to LogBuffer.
     */
    public static void saveMapArchive(Context context, final String name, final WorldItem world, final ArgsCallback callback) {
        File destFolder = null;
        try {
            String sourceFolder = world.getFolder().getPath();
            ToastUtil.showToast(context, "源文件:" + sourceFolder);
            LogBuffer.getInstance().append("savemap", "srcFolderPath:" + sourceFolder);
            // The new folder name replaces the world's true name inside the old folder name:
            // folder "worlds/MyWorld" with true name "MyWorld" and name "Castle" becomes
            // "worlds/Castle".
            String destFolderPath = new File(world.getFolder().getParentFile(), world.getFolder().getName().replace(world.getTrueName(), name)).getPath();
            ToastUtil.showToast(context, "原名称:" + world.getTrueName() + ",保存名称:" + name);
            LogBuffer.getInstance().append("savemap", "TrueName:" + world.getTrueName() + ",name:" + name);

            // Saving under the same name would copy the folder onto itself, so "-" is appended:
            // "worlds/MyWorld" becomes "worlds/MyWorld-".
            if (destFolderPath.equals(sourceFolder)) {
                destFolderPath = destFolderPath + "-";
            }
            LogBuffer.getInstance().append("savemap", "destFolderPath:" + destFolderPath);
            ToastUtil.showToast(context, "保存路径:" + destFolderPath);
            boolean copied = GameInstallUtil.copyFolder(sourceFolder, destFolderPath);
            ToastUtil.showToast(context, "copyFolder:" + copied);
            LogBuffer.getInstance().append("savemap", "copyFolder:" + copied);
            destFolder = new File(destFolderPath);
            if (copied) {
                File file_ = new File(destFolderPath, "levelname.txt");
                // Only an existing levelname.txt is rewritten with the new name; none is created.
                if (file_.isFile() && file_.exists()) {
                    FileUtils.writeToFile(file_, name, false);
                    ToastUtil.showToast(context, "levelname.txt 存在");
                }
                // context is cast to Activity here, so a successful copy requires an Activity
                // context.
                WorldSaver.changeMapName(destFolder, name, (Activity) context, callback);
            } else {
                ToastUtil.showToast(context.getApplicationContext(), R.string.map_save_faild);
                // A failed copy removes whatever was partly copied before the callback runs.
                FileUtils.deleteRecursively(destFolder);
                LogBuffer.getInstance().flush();
                if (callback != null) {
                    callback.handle(1, destFolder);
                }
            }
        } catch (Exception e) {
            ToastUtil.showToast(context, "存档失败：" + e.getMessage());
            LogBuffer.getInstance().append("savemap", "save map error:" + e.getMessage());
            ToastUtil.showToast(context.getApplicationContext(), R.string.map_save_faild);
            LogBuffer.getInstance().flush();
            if (callback != null) {
                callback.handle(1, destFolder);
            }
        }

    }

    /**
     * 恢复地图的备份
     */
    public static void resumeFloatWindow(Context context) {
        try {
            // Blocks the calling thread for 200 ms first; the stored backup path is then split on
            // ";" and its first two parts go to recoverMap, while a value without ";" does
            // nothing.
            Thread.sleep(200);
            String filePath = AppPreferences.getMapBackupPath(context);
            if (filePath != null && filePath.indexOf(";") > -1) {
                String[] arrays = filePath.split(";");
                MapBackupPanel.recoverMap(context, arrays[0], arrays[1], true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeSafeMode(Context context) {
        boolean b = AppPreferences.isZzSafeMode(context);
        // The toast appears only when safe mode was actually on.
        if (b) {
            AppPreferences.setZzSafeMode(context, false);
            ToastUtil.showToast(context.getApplicationContext(), R.string.toast_close_safemode);
        }
    }


    public static void loadMaterialData(Context context) {
        try {
            // Loads the item material table that matches the installed game version, then the
            // icons, only while Material.materialTypeDataMaps is null or empty; prepareMcLaunch
            // clears it, so a version change triggers a reload.
            if (Material.materialTypeDataMaps == null || Material.materialTypeDataMaps.isEmpty()) {
                String mcVersion = McInstallInfoUtil.getMCVersion(context);
                McVersion version = McVersion.fromVersionString(mcVersion);
                if (version.getMajor() >= 1 && ((version.getMinor() == 0 && version.getPatch() >= 5) || version.getMinor() > 0)) {
                    if (version.getMajor() > 1 || version.getMinor() > 1 || (version.getMinor() == 1 && (version.getPatch() > 0 || (version.getPatch() == 0 && version.getBeta() >= 4)))) {
                        new MaterialLoader(context.getResources().getXml(R.xml.item_data_110)).run();
                    } else {
                        new MaterialLoader(context.getResources().getXml(R.xml.item_data_105)).run();
                    }
                } else {
                    // Any other major of 1 or more uses item_data_017, for example 1.0.4, or
                    // 2.0.0, whose minor 0 and patch 0 fail the test above.
                    if (version.getMajor() >= 1) {
                        new MaterialLoader(context.getResources().getXml(R.xml.item_data_017)).run();
                    } else if (version.getMajor() >= 0) {
                        if (version.getMinor() >= 17) {
                            new MaterialLoader(context.getResources().getXml(R.xml.item_data_017)).run();
                        } else if (version.getMinor() >= 16) {
                            new MaterialLoader(context.getResources().getXml(R.xml.item_data_016)).run();
                        } else if (version.getMinor() >= 15) {
                            if (version.getPatch() >= 90) {
                                new MaterialLoader(context.getResources().getXml(R.xml.item_data_016)).run();
                            } else {
                                new MaterialLoader(context.getResources().getXml(R.xml.item_data_015)).run();
                            }
                        } else if (version.getMinor() >= 14) {
                            if (version.getPatch() >= 99) {
                                new MaterialLoader(context.getResources().getXml(R.xml.item_data_015)).run();
                            } else {
                                new MaterialLoader(context.getResources().getXml(R.xml.item_data_014)).run();
                            }
                        } else if (version.getMinor() >= 13) {
                            new MaterialLoader(context.getResources().getXml(R.xml.item_data_013)).run();
                        } else if (version.getMinor() >= 12) {
                            new MaterialLoader(context.getResources().getXml(R.xml.item_data_012)).run();
                        } else if (version.getMinor() >= 11) {
                            new MaterialLoader(context.getResources().getXml(R.xml.item_data_011)).run();
                        } else {
                            new MaterialLoader(context.getResources().getXml(R.xml.item_data_010)).run();
                        }
                    }
                }
                // Icons load after whichever table was chosen above.
                new MaterialIconLoader(context).run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs three passes, each guarded separately: the chosen skin, the opened script list, and
     * encrypted texture packs. A skin or script with encrypt type 2 is accepted only when its
     * file's MD5 matches the stored one, a user is logged in (SSO id not -1) and that user owns
     * the resource. Accepted ones are registered in EncryptUtil, while rejected scripts are
     * dropped from the opened list.
     */
    public static void checkEncryptedResources(Activity activity) {
        //过滤加密插件
        String[] jsList = AppUtil.getJsOpened().split(",");
        McResourcesDao mcDao = new McResourcesDao(activity);
        try {
            // Resetting these first means state from a previous launch never carries over.
            EncryptUtil.isEncryptSkin = false;
            EncryptUtil.encryptPlugin.clear();
            String skinPath = null;
            SharedPreferences sp = ToolUtils.getPreferences(1);
            if (sp != null) {
                skinPath = sp.getString("player_skin", null);
            }
            boolean invalidSkin = false;
            if (!StringUtil.isEmpty(skinPath)) {
                File skinUri = null;
                if (skinPath.endsWith(".png")) {
                    // A skin path ending in ".png" is hashed from the game's custom.png instead of
                    // from the path itself.
                    skinUri = new File(StorageUtil.getDefaultStoragePath(), "/games/com.mojang/minecraftpe/custom.png");
                } else {
                    skinUri = new File(skinPath);
                }
                // The resource id is the file name before its first dot, so ".../123.png" gives
                // "123"; a non-numeric name throws in Long.valueOf and ends the skin pass.
                int lastOf = skinPath.lastIndexOf("/");
                String mcId = skinPath.substring(lastOf + 1, skinPath.length());

                String[] arrays = mcId.split("\\.");
                mcId = arrays[0];
                McResources mcResource = mcDao.findById(Long.valueOf(mcId));
                if (mcResource != null) {
                    if (mcResource.getEncryptType() == 2) {
                        String md5String = new MD5().getMD5(skinUri);
                        Map<String, String> values = new HashMap<String, String>();
                        if (!md5String.equalsIgnoreCase(mcResource.getMd5())) {
                            invalidSkin = true;
                            values.put("md5", mcId);
                        } else if (MyApplication.getInstance().getSsoUserId() == -1) {
                            invalidSkin = true;
                            values.put("unLogin", mcId);
                        } else if (mcResource.getUserId() != MyApplication.getInstance().getSsoUserId()) {
                            invalidSkin = true;
                            values.put("userIdError", mcId);
                        }
                        // A rejected skin is reported as a decrypt_skin event keyed md5, unLogin
                        // or userIdError, and is followed by setSkinStandard with null.
                        if (invalidSkin) {
                            StatisticsUtil.onEvent(activity, "decrypt_skin", values);
                            ToolUtils.setSkinStandard(null, activity);
                        } else {
                            EncryptUtil.isEncryptSkin = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rebuilds the opened list. Entries without a "." are dropped, names whose part before the
        // last dot is not a number are kept as they are, and numeric ids are kept unless they
        // match an encrypt-type-2 script that fails a check.
        ArrayList<String> payJsList = new ArrayList<String>();
        for (String js : jsList) {
            try {
                if (!StringUtil.isEmpty(js) && js.indexOf(".") != -1) {
                    // Example: "88.js" gives id "88" and type ".js", and the hash is taken from
                    // scripts/<title>.js using the stored title.
                    String mcId = js.substring(0, js.lastIndexOf("."));
                    boolean isMcId = true;
                    try {
                        Long.valueOf(mcId);
                    } catch (Exception e) {
                        isMcId = false;
                    }
                    if (!isMcId) {
                        payJsList.add(js);
                        continue;
                    }
                    String jsType = js.substring(js.lastIndexOf("."), js.length());
                    McResources mcResource = mcDao.findByIdAndEncryptType(McResourceBaseTypeEnums.Script.getCode(), mcId, 2);
                    // A script with no encrypted record, or with no stored MD5, is kept without
                    // any check.
                    if (mcResource != null && mcResource.getMd5() != null) {
                        File jsFile = new File(Environment.getExternalStorageDirectory(), "/mctools/scripts/" + mcResource.getTitle() + jsType);
                        String md5String = new MD5().getMD5(jsFile);
                        Map<String, String> values = new HashMap<String, String>();
                        boolean allow = false;
                        if (!md5String.equalsIgnoreCase(mcResource.getMd5())) {
                            values.put("md5", String.valueOf(mcResource.getId()));
                        } else if (MyApplication.getInstance().getSsoUserId() == -1) {
                            values.put("unLogin", String.valueOf(mcResource.getId()));
                        } else if (mcResource.getUserId() != MyApplication.getInstance().getSsoUserId()) {
                            values.put("userIdError", String.valueOf(mcResource.getId()));
                        } else {
                            allow = true;
                        }
                        // Only an accepted script is registered in encryptPlugin and reported; a
                        // rejected one is neither kept nor reported, and its values map is
                        // discarded.
                        if (allow) {
                            EncryptUtil.encryptPlugin.add(mcResource.getTitle() + jsType);
                            StatisticsUtil.onEvent(activity, "decrypt_plugin", values);
                            payJsList.add(js);// 添加到正常js列表
                        }
                    } else {
                        payJsList.add(js);// 添加到正常js列表
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppUtil.saveJsOpenedList(payJsList);
        payJsList.clear();

        try {
            Map<String, String> values = new HashMap<String, String>();
            // Texture packs with base type 4 and encrypt type 2 are collected as packName mapped
            // to "path;md5;userId". A pack name containing "#@#!!#@#" is cut to the part before
            // it, and two packs with the same name keep the later entry.
            List<McResources> listmcResource = mcDao.findByBaseTypeAndEncryptType(4, 2);
            if (listmcResource != null) {
                for (McResources mr : listmcResource) {
                    File res = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/resource_packs/" + mr.getId());
                    String packName = TextureManager.getInstance(activity).getPackName(res);
                    if (!StringUtil.isEmpty(packName)) {
                        if (packName.indexOf("#@#!!#@#") > -1) {
                            String[] nameList = packName.split("#@#!!#@#");
                            packName = nameList[0];
                        }
                        values.put(packName, res.getAbsolutePath() + ";" + mr.getMd5() + ";" + mr.getUserId());

                    }
                }
                // setPayTextureMap is called only when at least one pack had a name, so an empty
                // result does not replace the earlier map.
                if (values.size() > 0) {
                    EncryptUtil.setPayTextureMap(values);
                    values.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 该系统是否支持
     *
     * @return
     */
    public static boolean isSupportedAndroid() {
        // Computes once and caches the result in androidVersionState: true only when
        // EmuiChecker.isEmui() is true and the major release number is 6 or more. RELEASE "7.1.2"
        // gives 7, and an unparsable release leaves sysVer at 1 and so gives false.
        if (androidVersionState == -1) {
            int sysVer = 1;
            try {
                sysVer = Integer.valueOf((android.os.Build.VERSION.RELEASE.split("\\.")[0]));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            boolean needupgrade = EmuiChecker.isEmui() && sysVer >= 6;
            if (needupgrade) {
                androidVersionState = 1;
                return true;
            }
            androidVersionState = 0;
            return false;
        } else {
            if (androidVersionState == 1) {
                return true;
            } else {
                return false;
            }
        }

    }


    /**
     * Mirrors the android.util.Log priority constants, with level holding the numeric priority.
     */
    public enum LOG_LEVEL {
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR);

        public int level;

        LOG_LEVEL(int level) {
            this.level = level;
        }
    }

    /**
     * 插件版本更新提示
     */
    private static void showAddonSuggestDialog(final Activity activity, final Integer startType) {
        // Holds the start until the user chooses. Confirm continues to showStartOptionsDialog with
        // the same startType, and switch version opens the game download page. Cancel, back or an
        // outside touch end without starting.
        View dialog_layout = LayoutInflater.from(activity).inflate(R.layout.addon_suggest_dialog, null);
        final Dialog dialog = new Dialog(activity, com.selbezo.core.R.style.loading_dialog);
        TextView btnChange = (TextView) dialog_layout.findViewById(R.id.tv_switch_version);
        btnChange.setText(Html.fromHtml("<u>切换版本</u>"));
        btnChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                McLauncherUtil.openDownloadGame(activity);
                dialog.dismiss();
            }
        });

        final CheckBox tip = (CheckBox) dialog_layout.findViewById(R.id.tip);
        // Each toggle is committed at once, so unchecking before leaving turns the suggestion back
        // on.
        tip.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences sp = ToolUtils.getPreferences(0);
                        if (sp != null) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("addon_suggest_shutdown", isChecked);
                            editor.commit();
                        }

                    }
                });

        View btnCancel = dialog_layout.findViewById(R.id.btn_cancle);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View btnEnter = dialog_layout.findViewById(R.id.btn_confirm);
        btnEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the next step before dismissing; that step may itself start the game
                // without showing anything.
                showStartOptionsDialog(activity, startType);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(dialog_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();

        return;
    }

    // 从本地配置文件加载游戏白名单
    public static void loadGameWhiteList() {
        // Fills Constant.gameWhiteList from ConfigModule.txt in the app's files directory, only
        // when the map is empty. Each gameFlowWinWhiteList entry maps appCode, the key launchMc
        // looks up with McInstallInfoUtil.getVersion, to gameCode, which is matched against the
        // game version with contains(). A parse failure is printed and keeps whatever entries were
        // already added.
        try {
            if (Constant.gameWhiteList == null || Constant.gameWhiteList.size() < 1) {
                String cfgFilePath = MyApplication.getInstance().getFilesDir().getPath() + File.separator + "ConfigModule.txt";
                String json = FileUtils.readFileLines(new File(cfgFilePath));
                if (!StringUtil.isEmpty(json)) {
                    JSONObject obj = new JSONObject(json);
                    if (obj.has("gameFlowWinWhiteList")) {
                        JSONArray arr = obj.getJSONArray("gameFlowWinWhiteList");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject item = arr.getJSONObject(i);
                            String appCode = item.getString("appCode");
                            String gameCode = item.getString("gameCode");
                            // A repeated appCode overwrites the earlier entry.
                            Constant.gameWhiteList.put(appCode, gameCode);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // ---------- 记录日志到sdcard，调试mod日志用 ----------
    private static StringBuffer loggedMessages = new StringBuffer();
    /**
     * Name of the current mod-log file, chosen on the first write after a reset.
     */
    public static String modLogFileName = null;
    /**
     * Version strings cached by the writeModLog task and cleared by resetLogState.
     */
    public static String mcVersionCache = null;
    public static String selbeZoVersionCache = null;

    /**
     * 同一条日志在当次只记录一次,避免在循环里打印
     */
    public static boolean logOnce(String logMessage) {
        // Deduplicates by a substring search over everything logged since the last reset, so a
        // message contained in an earlier one counts as already logged: after "load fail: a.js",
        // "load fail" returns false. The buffer grows until resetLogState, and true means a write
        // was queued.
        String key = loggedMessages.toString();
        if (key.indexOf(logMessage) < 0) {
            loggedMessages.append(logMessage);
            loggedMessages.append("\r\n");
            writeModLog(logMessage);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重置mod日志状态
     */
    public static void resetLogState() {
        // After this, the next writeModLog starts a new time-stamped file and re-reads both
        // versions.
        loggedMessages.delete(0, loggedMessages.toString().length());
        modLogFileName = null;
        mcVersionCache = null;
        selbeZoVersionCache = null;
    }

    /**
     * 记录mod日志到sdcard
     *
     * @param logMessage
     */
    public static void writeModLog(final String logMessage) {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                // Runs on the executor and does nothing unless the debug mode switch is on.
                if (AppPreferences.isDebugModeSwitch(appContext)) {
                    try {
                        if (modLogFileName == null) {
                            modLogFileName = DateFormatUtils.dateCompact.format(new Date()) + ".txt";
                        }
                        // Files go to melvator/modlog under the default storage path, one per
                        // session, named by DateFormatUtils.dateCompact plus ".txt".
                        File file = new File(StorageUtil.getDefaultStoragePath(), "/melvator/modlog/");
                        File errorFile = new File(file, modLogFileName);
                        if (mcVersionCache == null) {
                            mcVersionCache = McInstallInfoUtil.getMCVersion(appContext);
                        }
                        if (selbeZoVersionCache == null) {
                            selbeZoVersionCache = McInstallInfoUtil.getVersionName(appContext, appContext.getPackageName());
                        }
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        if (!errorFile.exists()) {
                            errorFile.createNewFile();
                        }
                        // Each entry is preceded by "\r\n" and followed by the game and toolbox
                        // versions, then appended to the file.
                        String mcLog = "\r\n";
                        mcLog += logMessage;
                        mcLog += ";gameVersion:" + mcVersionCache + ";selbeZo:" + selbeZoVersionCache + "\r\n";
                        FileUtils.writeToFile(errorFile, mcLog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
