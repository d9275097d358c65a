/*
 * Keeps app-wide launcher state in static fields and provides the helpers that act on it. Scripts
 * and mod packages are loaded by reading the comma-separated "js_opened" preference and filtering
 * the locally stored items against it before handing each file to the launcher runtime. The skin
 * helpers store the chosen skin path in a preference, copy the file into the skin cache and
 * rewrite the game options to match. There are also helpers for store links, installed-app lookup,
 * version labels, fixed storage paths and size formatting. init must run first, because
 * getPreferences and the loaders read appContext.
 */
package com.selbezo.core.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selbezo.core.R;
import com.selbezo.core.skin.SkinCache;
import com.selbezo.core.world.WorldSaver;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.AppInfo;
import com.selbezo.model.entity.Definitions;
import com.selbezo.model.entity.McServerVersion;
import com.selbezo.model.entity.McVersion;
import com.selbezo.model.persistence.JsItem;
import com.selbezo.persistence.JsItemDao;
import com.selbezo.pesdk.archive.entity.Options;
import com.selbezo.pesdk.archive.util.OptionsUtil;
import com.selbezo.pesdk.launcher.LauncherFuncSpec;
import com.selbezo.pesdk.launcher.LauncherManager;
import com.selbezo.pesdk.launcher.LauncherRuntime;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolUtils {

    public static String TAG = "ToolUtils";
    /**
     * Created lazily by each loader method the first time it is needed, and then shared by all of
     * them.
     */
    private static JsItemDao dbHelper;
    public static Map<Long, Integer> idStateMap = new HashMap<>();

    public static Map<Long, Integer> idCodeMap = new HashMap<>();
    /**
     * Cached list of file names from the "modscripts" directory. It is set only when the directory
     * held at least one file.
     */
    public static List<String> modScriptNames = null;
    public static String cachedText = null;
    /**
     * Set by init and used by getPreferences, the loaders, bindServerVersions and listModScripts.
     * Until init runs it is null.
     */
    protected static Context appContext = null;
    public static Map<String, JsItem> jsItemCache = new HashMap<>();
    protected static boolean initialized = false;

    /**
     * The context is stored before the init chain runs, so code reached through
     * ModInitializer.init can already use getPreferences.
     */
    public static void init(Context context) {
        appContext = context;
        initCore();
    }

    private static void initCore() {
        initHooks();
    }

    private static void initHooks() {
        initModules();
    }

    private static void initModules() {
        ModInitializer.init();
    }

    /**
     * Selects a store by number: 0 is the default preferences, 1 is the private
     * "mcpelauncherprefs" file holding player_skin, and 2 is the "safe_mode_counter" file. Any
     * other number returns null.
     */
    public static SharedPreferences getPreferences(int type) {

        switch (type) {
        case 0:
            return PreferenceManager.getDefaultSharedPreferences(appContext);

        case 1: {
            return appContext.getSharedPreferences("mcpelauncherprefs", Context.MODE_PRIVATE);
        }
        case 2: {
            return appContext.getSharedPreferences("safe_mode_counter", Context.MODE_PRIVATE);
        }
        default:
            return null;
        }
    }

    /**
     * Whether the comma-separated "js_opened" list holds key as a whole entry, alone or with its
     * file extension: "12" and "12.js" hold 12, but not 1.
     */
    private static boolean isOpened(String openedList, String key) {
        for (String entry : openedList.split(",")) {
            int dot = entry.lastIndexOf('.');
            // The dot > 0 test stops an entry that starts with a dot from matching on its empty
            // base name.
            if (entry.equals(key) || (dot > 0 && entry.substring(0, dot).equals(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载 外置的Js脚本
     */
    public static void loadOpenedScripts() {
        // Besides this method, loadModPackages and reloadModPackages also create the shared DAO
        // lazily.
        if (dbHelper == null) {
            dbHelper = new JsItemDao(appContext);
        }

        SharedPreferences sharedPrefs = ToolUtils.getPreferences(0);
        String jsOpendedList = null;
        if (sharedPrefs != null) {
            // When no "js_opened" value has been saved, nothing is loaded.
            jsOpendedList = sharedPrefs.getString("js_opened", null);
            if (jsOpendedList == null)
                return;
        }
        // Without a launcher runtime there is nothing to load scripts into, so the method returns
        // before any item is touched.
        LauncherRuntime runTime = LauncherManager.getInstance().getLauncherRuntime();
        if (runTime == null) {
            return;
        }

        List<JsItem> localJsItems = dbHelper.listLocalItems();
        if (localJsItems == null || localJsItems.size() == 0)
            return;
        int loadingJsCount = 0;
        // supportDwpkg is called only when a function spec exists, and its result is not used
        // here.
        LauncherFuncSpec funcSpec = LauncherManager.getInstance().getLauncherFuncSpec();
        if (funcSpec != null) {
            funcSpec.supportDwpkg();
        }

        // Items whose oriId is set, is not -1 and is marked forbidden in AppPreferences are passed
        // over. The oriId must be tested for null first because the -1 comparison unboxes it.
        for (JsItem jsItem : localJsItems) {

            // skip scripts that are forbidden for this id
            if (jsItem.getOriId()!=null&&jsItem.getOriId() != -1 && AppPreferences.isPluginForbidden(appContext, jsItem.getOriId())) {
                continue;
            }

            // Local items are matched by title and the rest by oriId as text. For example, a
            // remote item with oriId 12 is looked up as "12", which isOpened also finds in an
            // entry written as "12.js".
            String checkStr = (jsItem.isLocal ? jsItem.getTitle() : "" + jsItem.getOriId()) + "";
            // For every opened item the count goes up and a progress message with the file name is
            // shown here. Both steps happen again in the try block below.
            if (isOpened(jsOpendedList, checkStr)) {
                File curJsFile = new File(jsItem.getFullName());
                String fileName = curJsFile.getName();
                loadingJsCount++;
                runTime.showMessage(fileName,"我的世界盒子提醒您~~, 正在努力加载第" + loadingJsCount + "");
            }

            if (!isOpened(jsOpendedList, checkStr))
                continue;
            // Each load runs in its own try, so a script that throws is logged and the loop goes
            // on to the next item.
            try {
                File jsFile = new File(jsItem.getFullName());
                String scriptName = jsFile.getName();
                loadingJsCount++;
               runTime.showMessage(scriptName,"我的世界盒子提醒您~~, 正在努力加载第" + loadingJsCount + "");
                Log.d("Mc/Launcher", "[ToolUtils] loading external js=" + jsFile.getName());
                if (jsFile.getName().endsWith("")) {
                    runTime.loadScript(jsFile);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The state is set to 1 for every opened item that reaches this point, including items
            // whose load threw inside the try above.
            jsItem.setState(1);
        }
        // The final message appears only when at least one opened item was counted.
        if (localJsItems != null && localJsItems.size() > 0) {
            if (loadingJsCount >= 1)
              runTime.showMessage("","我的世界盒子提醒您：");
        }
    }

    /**
     * Uses the same preference, runtime and filter steps as loadOpenedScripts, but each opened
     * item is passed to loadModPkg and no progress messages are shown.
     */
    public static void loadModPackages() {

        if (dbHelper == null) {
            dbHelper = new JsItemDao(appContext);
        }

        SharedPreferences sharedPrefs = ToolUtils.getPreferences(0);
        String jsOpendedList = null;
        if (sharedPrefs != null) {
            jsOpendedList = sharedPrefs.getString("js_opened", null);
            if (jsOpendedList == null)
                return;
        }
        LauncherRuntime runTime = LauncherManager.getInstance().getLauncherRuntime();
        if (runTime == null) {
            return;
        }
        List<JsItem> jsItems = dbHelper.listLocalItems();
        if (jsItems == null || jsItems.size() == 0)
            return;
        File jsonFile;
        for (JsItem item : jsItems) {
            // skip packages that are forbidden for this id
            if (item.getOriId()!=null&&item.getOriId() != -1 && AppPreferences.isPluginForbidden(appContext, item.getOriId())) {
                continue;
            }

            // This key is built the same way as in loadOpenedScripts, so one "js_opened" list
            // controls both scripts and mod packages.
            String checkStr = (item.isLocal ? item.getTitle() : "" + item.getOriId()) + "";
            if (!isOpened(jsOpendedList, checkStr))
                continue;
            else {
                jsonFile = new File(item.getFullName());
                // When a package load fails, a message with the file name is shown and the stack
                // trace is printed. The loop then carries on.
                try {
                    if (jsonFile.getName().endsWith("")) {
                        runTime.loadModPkg(jsonFile);
                    }
                } catch (Exception ex) {
                    runTime.showMessage("" + jsonFile.getName() + "","我的世界盒子提醒您：");
                    ex.printStackTrace();
                }
            }
            // As in loadOpenedScripts, the state is set to 1 even when the load threw.
            item.setState(1);
        }
    }

    /**
     * Follows the same steps as loadModPackages, line for line, and calls loadModPkg again for
     * every opened item.
     */
    public static void reloadModPackages() {

        if (dbHelper == null) {
            dbHelper = new JsItemDao(appContext);
        }

        SharedPreferences sharedPrefs = ToolUtils.getPreferences(0);
        String jsOpendedList = null;
        if (sharedPrefs != null) {
            jsOpendedList = sharedPrefs.getString("js_opened", null);
            if (jsOpendedList == null)
                return;
        }
        LauncherRuntime runTime = LauncherManager.getInstance().getLauncherRuntime();
        if (runTime == null) {
            return;
        }
        List<JsItem> jsItems = dbHelper.listLocalItems();
        if (jsItems == null || jsItems.size() == 0)
            return;
        File jsonFile;
        for (JsItem item : jsItems) {

            // skip packages that are forbidden for this id
            if (item.getOriId()!=null&&item.getOriId() != -1 && AppPreferences.isPluginForbidden(appContext, item.getOriId())) {
                continue;
            }

            String checkStr = (item.isLocal ? item.getTitle() : "" + item.getOriId()) + "";
            if (!isOpened(jsOpendedList, checkStr))
                continue;
            else {
                jsonFile = new File(item.getFullName());
                try {
                    if (jsonFile.getName().endsWith("")) {
                        runTime.loadModPkg(jsonFile);
                    }
                } catch (Exception ex) {
                    runTime.showMessage("" + jsonFile.getName() + "", "我的世界盒子提醒您：");
                    ex.printStackTrace();
                }
            }
            item.setState(1);
        }
    }


    /**
     * McInstallInfoUtil.killMc is called only when WorldSaver reports that the game is running.
     */
    public static void killMcIfRunning(Context context) {
        if (WorldSaver.isMinecraftRunning(context))
            McInstallInfoUtil.killMc(context);
    }

    /**
     * Opens a store app that is limited to packageName. By default it points at this app's own
     * package and name, and the show arguments replace them when they are not empty. Every
     * exception is swallowed, so a missing store app does nothing.
     */
    public static void openMarket(final Activity activity, String packageName, String showPackageName, String showAppName) {
        try {
            String pkg = activity.getPackageName();

            if (!StringUtil.isEmpty(showPackageName))
                pkg = showPackageName;

            String app = activity.getResources().getString(R.string.app_name);

            if (!StringUtil.isEmpty(showAppName))
                app = showAppName;

            // For one specific store package a web search URL built from the app name is used.
            // Every other store gets a market details URI for pkg.
            Intent localIntent = new Intent(
                    Intent.ACTION_VIEW,
                    packageName.equals("com.diguayouxi") ? Uri.parse("http://market.android.com/search?q="+app) : Uri.parse("market://details?id=" + pkg));

            // setPackage makes only the named store app handle the intent, not a chooser.
            localIntent.setPackage(packageName);
            activity.startActivity(localIntent);
        } catch (Exception localException) {

        }
    }

    /**
     * Returns an AppInfo for each installed package in the ";"-separated list, in list order,
     * holding its label, package name and icon.
     */
    public static ArrayList<AppInfo> getInstalledApps(final Activity activity, String packageNames) {

        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();

        try {

            // If packageNames is null, the split throws inside the outer try. The exception is
            // logged and the empty list is returned.
            String[] packageNamearr = packageNames.split(";");

            for (String packageNameitem : packageNamearr) {

                // A package that is not installed throws NameNotFoundException here and is skipped
                // without any log.
                try {
                    if (StringUtil.isEmpty(packageNameitem))
                        continue;

                    ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packageNameitem, PackageManager.GET_META_DATA);

                    if (info != null) {
                        AppInfo appInfo = new AppInfo();
                        String appLabel = info.loadLabel(activity.getPackageManager()).toString();
                        appInfo.setAppName(appLabel);
                        appInfo.setPackageName(packageNameitem);
                        appInfo.setAppIcon(info.loadIcon(activity.getPackageManager()));
                        appInfos.add(appInfo);
                    }
                } catch (Exception ex) {

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return appInfos;
    }


    /**
     * Shows a version label on the view, or hides the view when there are no versions. The
     * threshold defaults to 5 and is replaced by the entry in Constant.versionCountMap for this
     * type.
     */
    public static void bindServerVersions(List<McServerVersion> versions, int type, TextView view) {

        int versionCount = 5;
        String str = null;

        try {

            // With 5 or more versions against the default threshold, the text is empty and the
            // background is green.
            if (Constant.versionCountMap.containsKey(type))
                versionCount = Constant.versionCountMap.get(type);

            if (versions != null && view !=null && versions.size() > 0) {

                view.setVisibility(View.VISIBLE);

                // Below the threshold the names are joined with SEPARATOR. For example, versions
                // "a" and "b" give "a , b".
                if (versions.size() >= versionCount) {
                    str = "";
                    view.setBackgroundColor(appContext.getResources().getColor(R.color.green));
                } else {
                    for (McServerVersion itemVersion : versions) {
                        str = (str == null ? itemVersion.getAttributeName() : str + SEPARATOR + itemVersion.getAttributeName());
                    }

                    // A separator in the joined text means more than one name, which gets the
                    // much_green background. A single name gets yellow.
                    if (str != null && str.indexOf(SEPARATOR) > -1) {
                        view.setBackgroundColor(appContext.getResources().getColor(R.color.much_green));
                    } else {
                        view.setBackgroundColor(appContext.getResources().getColor(R.color.yellow));
                    }
                }
                view.setText(str);
            } else {
                view.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Joins the attribute names of every definition with SEPARATOR, or hides the view when the
     * list is null or empty. Exceptions are only logged.
     */
    public static void bindDefinitions(List<Definitions> defitions, TextView view) {
        String str = null;
        try {
            if (defitions != null && view !=null&& defitions.size() > 0) {
                view.setVisibility(View.VISIBLE);
                for (Definitions define : defitions) {
                    str = (str == null ? define.getAttributeName() : str + SEPARATOR + define.getAttributeName());
                }
                view.setText(str);
            } else {
                view.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * This static field is initialised when the class loads, so the methods above it can already
     * use it at run time.
     */
    public static String SEPARATOR = " , ";

    /**
     * Produces the same text as bindServerVersions, but without touching any view.
     */
    public static String joinVersionNames(List<McServerVersion> versions,int type) {
        String str = null;

        int versionCount = 5;

        if (Constant.versionCountMap.containsKey(type))
            versionCount = Constant.versionCountMap.get(type);

        // Returns null for a null or empty list. At or above the threshold it returns "", and
        // otherwise it returns the names joined with SEPARATOR.
        if (versions != null && versions.size() > 0) {

            if (versions.size() >= versionCount) {
                str = "";
            } else {
                for (McServerVersion itemVersion : versions) {
                    str = (str == null ? itemVersion.getAttributeName() : str + SEPARATOR + itemVersion.getAttributeName());
                }
            }

        }
        return str;
    }


    /**
     * The directory is read through appContext, not through the context argument.
     */
    public static List<String> listModScripts(Context context) {
        List<String> localJsItems;
        if (modScriptNames == null) {
            File localScriptDir = appContext.getDir("modscripts", 0);
            if (!localScriptDir.exists() || !localScriptDir.isDirectory())
                return null;
            localJsItems = new ArrayList<>();
            for (File localJsFile : localScriptDir.listFiles()) {
                localJsItems.add(localJsFile.getName());
            }

            // An empty directory is not cached, so the next call scans it again, and this call
            // returns null while nothing is cached.
            if (localJsItems.size() > 0) {
                modScriptNames = localJsItems;
            }
        }
        return modScriptNames;
    }

    /**
     * Returns 0 when the package manager cannot find this app's own package.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null when packageName is not installed.
     */
    public static String getVersionName(Context context, String packageName) {
        String versionName = null;

        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return versionName;
    }

    /**
     * Reads the installed game's version string, parses it with McVersion and checks it with
     * isSupportedVersion.
     */
    public static boolean isGameVersionSupported(Context context) {
        return isSupportedVersion(McVersion.fromVersionString(McInstallInfoUtil.getMCVersion(context)));
    }

    /**
     * When a package whose data string contains the store package is added, the saved
     * GooglePlay.apk under mctools is deleted and this receiver unregisters itself. Any other
     * package event leaves the receiver registered.
     */
    static BroadcastReceiver googlePlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && intent.getDataString().contains("com.android.vending")) {
                File googlePlayApk = new File(Environment.getExternalStorageDirectory() + "/mctools/GooglePlay.apk");
                if (googlePlayApk.exists()) googlePlayApk.delete();

                if (context != null) context.unregisterReceiver(this);
            }
        }
    };


    /**
     * Requires a major version of at least 1. The minor test only needs minor to be zero or more.
     */
    public static boolean isSupportedVersion(McVersion version) {
        return version.getMajor() >= 1 && version.getMinor() >= 0;
    }

    /**
     * Saves the skin path, then updates the cached skin file and the game options. A skintype of
     * "1" adds the suffix "Slim" to the option names, and a null skin is treated as "".
     */
    @SuppressLint("NewApi")
    public static void setSkin(String skin,String skintype, Context context) {
        try {

            if (skin == null)
                skin = "";

            String type = "";

            if (skintype != null && skintype.equals("1")) {
                type = "Slim";
            }

            // The path is saved before any version check, so it stays stored even when the game
            // version is below 0.11 and the options are left alone.
            getPreferences(1).edit().putString("player_skin", skin).apply();

            Log.d("SKIN", "ToolUtils setSkin skin:" + skin);

            McVersion version = McVersion.fromVersionString(McInstallInfoUtil.getMCVersion(context));
            // A .zip skin on a version that fails isSupportedVersion clears the stored path and
            // stops here.
            if (skin.endsWith(".zip") && !isSupportedVersion(version)) {
                getPreferences(1).edit().putString("player_skin", "").apply();
                Log.d("SKIN", "ToolUtils setSkin cleared skin as game version not matchable!!!");
                return;
            }

            // && binds tighter than ||, so this accepts any major version above 0, or 0.11 and
            // later. For example, 0.11 passes and 0.10 does not.
            if (version.getMajor() > 0 || version.getMajor() == 0 && version.getMinor() >= 11) {

                // set standard skin type.
                killMcIfRunning(context);

                // A non-blank path whose file does not exist changes nothing further. The game has
                // already been stopped and the preference has already been written by this point.
                if(skin !=null && skin.trim().length()>0)
                {
                  File skinfile=new File(skin);
                  if(skinfile.exists())
                  {
                    FileUtils.copyFile(skinfile, SkinCache.getInstance().getCustomPngFile());

                    Options options =OptionsUtil.getInstance().getOptions();

                    options.setGame_skintype(null);

                    options.setGame_lastcustomskin(null);
                    options.setGame_skintypefull("Standard_Custom" + type);
                    options.setGame_lastcustomskinnew("Standard_Custom" + type);
                    OptionsUtil.getInstance().writeOptions(options);
                  }
                }
                else
                {
                  // A blank skin deletes the cached custom png and sets the options to
                  // "Standard_Steve" plus the type suffix.
                  File skinfile= SkinCache.getInstance().getCustomPngFile();
                  if(skinfile.exists())
                  {
                    skinfile.delete();
                  }

                  Options options =OptionsUtil.getInstance().getOptions();

                  options.setGame_skintype(null);

                  options.setGame_lastcustomskin(null);
                  options.setGame_skintypefull("Standard_Steve" + type);
                  options.setGame_lastcustomskinnew("Standard_Steve" + type);
                  OptionsUtil.getInstance().writeOptions(options);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes a null skintype, so the standard, non-Slim option names are written.
     */
    @SuppressLint("NewApi")
    public static void setSkinStandard(String skin, Context context) {
        setSkin(skin,null,context);
    }

    /**
     * Returns null if no skin was ever saved, and "" after setSkin has cleared it.
     */
    public static String getSkin() {
        return getPreferences(1).getString("player_skin", null);
    }


    /**
     * Changes only the skin model for a skin that is already saved. Options are written only when
     * the value differs. For example, "Standard_Custom" with skintype "1" becomes
     * "Standard_CustomSlim".
     */
    public static void setSkinSlim(String skintype){
        try{

            if(StringUtil.isEmpty(getSkin()))
            {
                //没皮肤 丢弃
                return;
            }


            String type = "";

            if(skintype!=null && skintype.equals("1"))
            {
                type ="Slim";
            }

            Options options =OptionsUtil.getInstance().getOptions();

            // When the options already hold the wanted value, returning here skips rewriting the
            // options file.
            if(options.getGame_skintypefull().equals("Standard_Custom" + type))
            {
                return;
            }

            options.setGame_skintypefull("Standard_Custom" + type);
            options.setGame_lastcustomskinnew("Standard_Custom" + type);
            OptionsUtil.getInstance().writeOptions(options);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Looks through the running app processes for the given pid and returns that process's name.
     * It returns null when the list is null or no process matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        if (l == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : l) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    static File pictureDir=null;

    /**
     * Builds the File once and reuses it on later calls. The directory is not created here.
     */
    public static File getPictureDir()
    {
        if(pictureDir==null)
        {
            pictureDir=new File(android.os.Environment.getExternalStorageDirectory(), "mctools/picture");
        }

        return pictureDir;
    }

    /**
     *
     * 方法返回一个Uri的文件路径
     *
     * @param uri the uri whose path is used
     * @return the file for the uri path, or null
     */
    public static File uriToFile(Uri uri) {
        // Only the URI path is used, so the scheme and authority are ignored. A null URI or a null
        // path returns null.
        if (uri != null) {
            String filePath = uri.getPath();
            if (filePath != null) {
                return new File(filePath);
            }
        }
        return null;
    }

    public static String mapSavePath=null;

    /**
     * Creates mctools/mapsave on external storage at the first call, then returns the cached
     * absolute path on later calls.
     */
    public static String getMapSavePath() {

        if (mapSavePath == null)
        {
            File mapSavePathFile=new File(android.os.Environment.getExternalStorageDirectory(), "mctools/mapsave/");

            if(!mapSavePathFile.exists())
            {
                mapSavePathFile.mkdirs();
            }
            mapSavePath=mapSavePathFile.getAbsolutePath();
        }

        return mapSavePath;
    }

    public static String worldsPath = null;

    /**
     * Creates the worlds directory under games/com.mojang on external storage at the first call,
     * then returns the cached absolute path.
     */
    public static String getWorldsPath() {
        if (worldsPath == null) {
            File path = new File(android.os.Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
            if (!path.exists()) {
                path.mkdirs();
            }

            worldsPath = path.getAbsolutePath();
        }

        return worldsPath;
    }

    /**
     * Divides by the largest power of 1024 that is not above the size and always keeps two
     * decimals. No unit is added. For example, 1536 gives "1.50" and 512 gives "512.00".
     */
    public static String formatFileSize(long size) {

        String fileSize = null;

        DecimalFormat df = new DecimalFormat("#.00");
        // The pattern "#.00" drops a leading zero, so values below one come out like ".50".
        if (size < 1024) {
            fileSize = df.format(((double) size)) + "";
        } else if (size < 1048576) {
            fileSize = df.format(((double) size) / 1024) + "";
        } else if (size < 1073741824) {
            fileSize = df.format(((double) size) / 1048576) + "";
        } else {
            fileSize = df.format(((double) size) / 1073741824) + "";
        }

        return fileSize;
    }

}
