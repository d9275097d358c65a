/*
 * Hosts a web game hall in an embedded WebView and bridges the page to native install, download,
 * launch and share features. A static init stores IDs in Constants and starts the activity.
 * onCreate builds the view, registers package and download-complete receivers plus a
 * download-table observer, then loads either the passed URL or one fetched from a server. Page
 * scripts call JsInterface methods; slow work runs on ExecutorUtil threads and posts results to
 * downloadHandler, which calls JavaScript functions on the page. mApkMap is shared by the bridge,
 * the handler and both receivers, and records which packages the page cares about and where their
 * downloaded APKs sit.
 */
package com.melvator.boxgamenative;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvator.boxgamenative.model.GameHallUrlRespone;
import com.melvator.boxgamenative.util.AppInstaller;
import com.melvator.boxgamenative.util.Constants;
import com.melvator.boxgamenative.util.ExecutorUtil;
import com.melvator.boxgamenative.util.LogUtil;
import com.melvator.boxgamenative.util.SharedPreUtils;
import com.melvator.boxgamenative.util.ToastUtils;
import com.melvator.boxgamenative.util.UMHybrid;
import com.melvator.boxgamenative.util.UmengReportData;
import com.melvator.boxgamenative.util.Util;
import com.melvator.boxgamenative.web.X5WebView;
import com.selbezo.netapi.http.HttpEngine;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainWebActivity extends AppCompatActivity {

    private static final String TAG = "MainWebActivity";

    /**
     * Message codes for downloadHandler. UPDATE_GAME_INSTALLED and UPDATE_GAME_NOT_INSTALLED carry
     * a JSONArray, FINISH and ERROR carry a Bundle with apkPath and url, and PROGRESS carries a
     * JSONArray of url/percent objects.
     */
    private static final int UPDATE_GAME_INSTALLED = 10;
    private static final int UPDATE_DOWNLOAD_FINISH = 11;
    private static final int UPDATE_DOWNLOAD_ERROR = 12;
    private static final int UPDATE_DOWNLOAD_PROGRESS = 13;
    private static final int UPDATE_GAME_NOT_INSTALLED = 14;

    /**
     * Name under which JsInterface is exposed to page scripts, both at setup and again after every
     * page load.
     */
    private static final String JS_INTERFACE_NAME = "boxgamenative";

    private LinearLayout mConnectErrorLayout;

    private X5WebView mWebView;

    private Context mContext;

    private JsInterface mJsInterface;

    /**
     * Set by init and cleared in onDestroy. It is passed to the page in initWeb and decides which
     * host getGameHallUrl queries.
     */
    private static String sChannel;

    /**
     * Shortest overload. It forwards with an empty channel, and that overload forwards with an
     * empty URL, so onCreate fetches the hall URL from the server.
     */
    public static void init(Context context, String boxAppId,
                            String loginToken, String qqAppId, String wxAppId, String webAppKey) {
        init(context, boxAppId, loginToken, qqAppId, wxAppId, webAppKey, "");
    }

    public static void init(Context context, String boxAppId,
                            String loginToken, String qqAppId, String wxAppId, String webAppKey, String channel) {
        init(context, boxAppId, loginToken, qqAppId, wxAppId, webAppKey, channel, "");
    }

    public static void init(Context context, String boxAppId,
                            String loginToken, String qqAppId, String wxAppId, String webAppKey, String channel,
                            String url) {
        // A null qqAppId, wxAppId or webAppKey leaves the existing Constants value unchanged.
        // boxAppId and loginToken are always overwritten, even with null.
        if (qqAppId != null) {
            Constants.QQ_APP_ID = qqAppId;
        }
        if (wxAppId != null) {
            Constants.WX_APP_ID = wxAppId;
        }
        if (webAppKey != null) {
            Constants.WB_APP_KEY = webAppKey;
        }
        sChannel = channel;
        Constants.BOX_APP_ID = boxAppId;
        Constants.LOGIN_TOKEN = loginToken;

        Intent i = new Intent(context, MainWebActivity.class);
        i.putExtra("intent_param_token_key", loginToken);
        i.putExtra("url", url);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // When the activity is started without init, falls back to the package name passed in the
        // intent, so later preference lookups and the server query still have an app ID.
        if (TextUtils.isEmpty(Constants.BOX_APP_ID)) {
            Constants.BOX_APP_ID = getIntent().getStringExtra("intent_param_package_name_key");
        }
        SharedPreUtils.saveChannelPackageName(mContext, Constants.BOX_APP_ID);

        // Must run before any loadUrl below, since it is what assigns mWebView.
        loadXGameWeb();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, so the filter needs this scheme or
        // bootReceiver would never match.
        filter.addDataScheme("package");
        registerReceiver(bootReceiver, filter);
        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mDownloadCompleteReceiver = new DownloadCompleteReceiver();
        registerReceiver(mDownloadCompleteReceiver, completeFilter);

        // The observer is bound to downloadHandler, so its onChange runs on the main thread
        // whenever any row under the app's download table changes. That includes the
        // getDownloadStatus query it makes.
        mDownLoadChangeObserver = new DownLoadChangeObserver(downloadHandler);
        getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true,
                mDownLoadChangeObserver);
        // The cached hall URL is read first so that getGameHallUrl still has something to load if
        // the server call fails.
        SharedPreferences preferences = getSharedPreferences("game_hall", MODE_PRIVATE);

        if (preferences != null) {
            Constants.WEB_URL = preferences.getString("h5Url", "");
        }
        try {
            // A non-empty url extra wins and skips the server lookup. Otherwise getGameHallUrl
            // loads the page when its thread finishes.
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                Constants.WEB_URL = url;
                mWebView.loadUrl(Constants.WEB_URL);
            } else {
                getGameHallUrl(Constants.BOX_APP_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the progress callbacks that downloadHandler skips while hasStop is true.
        hasStop = false;
        // When no token was supplied, tries to read "selbezoKey" from this app's preference file
        // whose name depends on which of two known host app IDs is set. For any other ID pref
        // stays null and only an error is logged. An empty stored value leaves LOGIN_TOKEN empty.
        if (TextUtils.isEmpty(Constants.LOGIN_TOKEN)) {
            SharedPreferences pref = null;
            String mcToken = "";
            if ("com.duowan.groundhog.mctools".equals(Constants.BOX_APP_ID)) {
                pref = getSharedPreferences("user_cookie", Context.MODE_PRIVATE);
            } else if ("com.duowan.selbezo.mconline".equals(Constants.BOX_APP_ID)) {
                pref = getSharedPreferences("config", Context.MODE_PRIVATE);
            }
            if (pref != null) {
                Map<String, ?> maps = pref.getAll();
                if (maps != null && maps.size() > 0) {
                    if (maps.containsKey("selbezoKey")) {
                        mcToken = (String) maps.get("selbezoKey");
                        if (!TextUtils.isEmpty(mcToken)) {
                            Constants.LOGIN_TOKEN = mcToken;
                        }
                    }
                }
                LogUtil.LOGD("selbezoKey: " + mcToken);
            } else {
                LogUtil.LOGE("pref is null, box appId is " + Constants.BOX_APP_ID);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST && resultCode == RESULT_OK) {
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static token and channel so a later launch does not reuse them, and stops the
        // shared executor.
        super.onDestroy();
        hasStop = true;
        Constants.LOGIN_TOKEN = "";
        sChannel = "";
        ExecutorUtil.stop();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Each field is nulled after success, so a repeated call skips it.
        try {
            if (bootReceiver != null) {
                unregisterReceiver(bootReceiver);
                bootReceiver = null;
            }
            if (mDownloadCompleteReceiver != null) {
                unregisterReceiver(mDownloadCompleteReceiver);
                mDownloadCompleteReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (mWebView != null) {
            mWebView.destroy();
        }

        // Drops pending messages, including delayed progress posts from getDownloadStatus, so none
        // of them run against the destroyed WebView.
        if (downloadHandler != null) {
            downloadHandler.removeCallbacksAndMessages(null);
        }


        if (mDownLoadChangeObserver != null) {
            getContentResolver().unregisterContentObserver(mDownLoadChangeObserver);
        }
    }

    private static final int REQUEST = 1;

    /**
     * Inflates the layout, wires the offline panel, exposes JsInterface and installs both clients.
     * It always returns true.
     */
    @SuppressLint("AddJavascriptInterface")
    private boolean loadXGameWeb() {
        setContentView(R.layout.main_web_layout);
        mConnectErrorLayout = (LinearLayout) findViewById(R.id.llt_connect_error);
        mWebView = (X5WebView) findViewById(R.id.web_main);
        // Shows the connection-error panel at start when Util.checkEnable reports no network. The
        // reload button only reloads and hides the panel once that check passes.
        if (!Util.checkEnable(mContext)) {
            mConnectErrorLayout.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.txt_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.checkEnable(mContext)) {
                    mWebView.reload();
                    mConnectErrorLayout.setVisibility(View.GONE);
                }
            }
        });

        mJsInterface = new JsInterface(mContext);
        mWebView.addJavascriptInterface(mJsInterface, JS_INTERFACE_NAME);

        mWebView.setWebChromeClient(new X5WebChromeClient());

        mWebView.setWebViewClient(new X5WebClient());
        return true;
    }

    /**
     * Reacts to install and removal of packages listed in mApkMap by calling isInstalled or
     * unInstalled on the page. Packages the page never asked about are ignored.
     */
    private BroadcastReceiver bootReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string looks like "package:a.b.c". Removing the prefix leaves "a.b.c", the
            // form used as mApkMap keys.
            String pckName = intent.getDataString();
            if (!TextUtils.isEmpty(pckName)) {
                pckName = pckName.replace("package:", "");
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                if (mApkMap.containsKey(pckName)) {
                    Log.d(TAG, "==================== onReceive:install success");

                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:isInstalled('" + pckName + "')");
                    }

                    // A non-empty map value is the APK path recorded when the download finished,
                    // so the now-installed file is deleted. Entries added by isGameInstalled hold
                    // "" and skip this step.
                    if (!TextUtils.isEmpty(mApkMap.get(pckName))) {
                        File file = new File(mApkMap.get(pckName));
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    // An install changes the set of downloaded but uninstalled APKs, so that set
                    // is recomputed off the main thread and sent back as
                    // UPDATE_GAME_NOT_INSTALLED.
                    ExecutorUtil.executeSingleThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadHandler != null) {
                                JSONArray notInstalledGames = Util.getNotInstalledGames(mContext, sDownloadPath, ".apk");
                                Message msg = downloadHandler.obtainMessage();
                                msg.what = UPDATE_GAME_NOT_INSTALLED;
                                msg.obj = notInstalledGames;
                                downloadHandler.sendMessage(msg);
                            }
                        }
                    });

                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                if (mApkMap.containsKey(pckName)) {
                    Log.d(TAG, "==================== onReceive:uninstall success");
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:unInstalled('" + pckName + "')");
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                if (mApkMap.containsKey(pckName)) {
                    Log.d(TAG, "==================== onReceive:replace success");
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:replaced('" + pckName + "')");
                    }

                    if (!TextUtils.isEmpty(mApkMap.get(pckName))) {
                        File file = new File(mApkMap.get(pckName));
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }

        }
    };


    /**
     * Main-thread sink for results produced on worker threads and by the download observer. Each
     * case turns its payload into a JavaScript call on the page.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_GAME_INSTALLED:
                    JSONArray iArray = (JSONArray) msg.obj;
                    if (mWebView != null && iArray != null) {
                        mWebView.loadUrl("javascript:isGameInstalledCallBack(" + iArray.toString() + ")");
                    }

                    // If any entry has apkStatus 3, the value downloadFile sends when it starts a
                    // download, a progress query begins. getDownloadStatus then posts progress
                    // after 1500 ms. The loop returns after the first match, so only one query
                    // starts per message.
                    if (iArray != null && iArray.length() > 0) {
                        int length = iArray.length();
                        for (int i = 0; i < length; i++) {
                            try {
                                JSONObject jsonObject = iArray.getJSONObject(i);
                                if (jsonObject != null) {
                                    int apkStatus = jsonObject.getInt("apkStatus");
                                    if (apkStatus == 3) {
                                        getDownloadStatus();
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                case UPDATE_DOWNLOAD_FINISH:
                    if (msg.obj != null) {
                        Bundle bundle = (Bundle) msg.obj;
                        String path = bundle.getString("apkPath");
                        String packageName = null;
                        // Derives the package from the file name. For
                        // ".../BoxGame/Download/a.b.c.apk", taking from lastIndexOf("/")+1 up to
                        // length-4 gives "a.b.c". Any other path leaves packageName null, and the
                        // analytics event gets the raw path instead.
                        if (path != null && path.contains("BoxGame/Download/")) {
                            if (path.endsWith(".apk")) {
                                packageName = path.substring(path.lastIndexOf("/") + 1, path.length() - 4);
                            }
                        }
                        UmengReportData.onCustomEvent(MainWebActivity.this, "boxgame_h5_download_naikuai_complete",
                                "param", packageName == null ? path : packageName);
                        Log.i(TAG, "download complete packageName:" + packageName);
                        String durl = bundle.getString("url");

                        if (mWebView != null) {
                            mWebView.loadUrl("javascript:downloadGameFinish('" + durl + "')");
                        }
                        // Reads the real package name from the APK and records its path before
                        // installing. When bootReceiver later sees that package added, it finds
                        // the entry and deletes the file.
                        PackageInfo info = Util.getUninatllApkInfo(mContext, path);
                        if (info != null) {
                            mApkMap.put(info.packageName, path);
                        }
                        Util.installApk(mContext, path);
                    }
                    break;
                case UPDATE_DOWNLOAD_ERROR:
                    // Sent by checkApkMd5 when it has no file path; the page receives the download
                    // URL in downloadError.
                    if (msg.obj != null) {
                        Bundle bundle = (Bundle) msg.obj;
                        String durl = bundle.getString("url");
                        if (mWebView != null) {
                            mWebView.loadUrl("javascript:downloadError('" + durl + "')");
                        }
                    }
                    break;

                case UPDATE_DOWNLOAD_PROGRESS:
                    // hasStop is true only after onDestroy, so late progress messages are dropped.
                    if (!hasStop) {
                        if (msg.obj != null) {
                            JSONArray array = (JSONArray) msg.obj;
                            if (mWebView != null && array != null) {
                                mWebView.loadUrl("javascript:updateDownloadProgress(" + array.toString() + ")");
                            }
                        }
                    }
                    break;

                case UPDATE_GAME_NOT_INSTALLED:
                    JSONArray notInstalledArray = (JSONArray) msg.obj;
                    if (mWebView != null && notInstalledArray != null) {
                        mWebView.loadUrl("javascript:getNotInstalledGamesCallBack(" + notInstalledArray.toString() + ")");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles navigation and load errors; it never stops a page from loading.
     */
    private class X5WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A new navigation hides the error panel that onReceivedError showed.
            if (mConnectErrorLayout.getVisibility() == View.VISIBLE) {
                mConnectErrorLayout.setVisibility(View.GONE);
            }

            // The percent-decoded URL is handed, with the view, to UMHybrid. A malformed escape
            // throws and is only logged. Returning false lets the WebView load the URL itself.
            try {
                url = URLDecoder.decode(url, "UTF-8");
                UMHybrid.getInstance(mContext).execute(url, view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mConnectErrorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Registers the bridge again after each page load under the same name.
            mWebView.addJavascriptInterface(mJsInterface, JS_INTERFACE_NAME);
            // Only pages whose URL ends in "/index.html" start an analytics page session.
            if (url != null && url.endsWith("/index.html")) {
                MobclickAgent.onPageStart("index.html");
            }
        }
    }

    private class X5WebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);

        }

        @Override
        public void onCloseWindow(WebView webView) {
            super.onCloseWindow(webView);
        }
    }

    private class JsInterface {
        Context mContext;

        public JsInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public String initWeb() {
            // Returns "token|appId|uuid|channel", built from the current Constants and sChannel,
            // for example "t1|a.b.c|u1|". String.format writes a null field as "null".
            String res = String.format("%s|%s|%s|%s",
                    Constants.LOGIN_TOKEN,
                    Constants.BOX_APP_ID,
                    Util.getUUID(),
                    sChannel);
            Log.d(TAG, "==================== initWeb:==============" + res);
            return res;
        }

        @JavascriptInterface
        public String getVersionName() {
            return SharedPreUtils.getVersionName(mContext);
        }

        @JavascriptInterface
        public int getVersionCode() {
            return SharedPreUtils.getVersionCode(mContext);
        }

        /**
         * packageNames is separated by "|", so "a.b|c.d" gives two names; the pipe is escaped
         * because split takes a regex. Each name is added to mApkMap with an empty path so the
         * receivers will report on it. The check result returns through UPDATE_GAME_INSTALLED.
         */
        @JavascriptInterface
        public void isGameInstalled(final String packageNames) {
            ExecutorUtil.executeSingleThread(new Runnable() {
                @Override
                public void run() {
                    final String[] pckNames = packageNames.split("\\|");
                    JSONArray iArray = Util.isXGameInstalled(mContext, pckNames);
                    for (String pkgName : pckNames) {
                        mApkMap.put(pkgName, "");
                    }
                    Log.d(TAG, "==================== isXGameInstalled:" + iArray.toString());

                    Message msg = downloadHandler.obtainMessage();
                    msg.what = UPDATE_GAME_INSTALLED;
                    msg.obj = iArray;
                    downloadHandler.sendMessage(msg);
                }
            });
        }

        /**
         * Opens the host app's login screen, chosen by BOX_APP_ID. Other IDs do nothing, and a
         * missing target activity is only logged.
         */
        @JavascriptInterface
        public void gotoLogin() {
            try {
                if ("com.duowan.groundhog.mctools".equals(Constants.BOX_APP_ID)) {
                    Intent intent = new Intent("com.duowan.mctools.login");
                    intent.putExtra("fromxgame", true);
                    intent.putExtra("needBack", true);
                    startActivity(intent);
                } else if ("com.duowan.selbezo.mconline".equals(Constants.BOX_APP_ID)) {
                    Intent intent = new Intent();
                    ComponentName cName = new ComponentName("com.duowan.selbezo.mconline",
                            "com.duowan.selbezo.mconline.ui.user.LoginActivity");
                    intent.setComponent(cName);
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void returnApp() {
            MainWebActivity.this.finish();
        }

        /**
         * Launches the game with the session token and host package as extras. If the package has
         * no launch intent, a toast is shown and the page gets isGameInstalledCallBack with
         * apkStatus 0 and empty version fields.
         */
        @JavascriptInterface
        public void startGame(String packageName, String bagId) {
            UmengReportData.onCustomEvent(MainWebActivity.this, "boxgame_h5_open_naikuai",
                    "param", packageName);

            if (!TextUtils.isEmpty(packageName)) {
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                try {
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.putExtra("intent_param_session_key", Constants.LOGIN_TOKEN);
                        intent.putExtra("intent_param_box_package_key", Constants.BOX_APP_ID);
                        mContext.startActivity(intent);
                    } else {
                        ToastUtils.show(mContext, "未检测到游戏或游戏已损坏，请重新安装新游戏！", 0);
                        JSONArray iArray = new JSONArray();
                        JSONObject data = new JSONObject();
                        data.put("packageName", packageName);
                        data.put("versionCode", 0);
                        data.put("apkStatus", 0);
                        data.put("versionName", "");
                        iArray.put(data);
                        mWebView.loadUrl("javascript:isGameInstalledCallBack(" + iArray.toString() + ")");
                    }
                } catch (Exception e) {
                    ToastUtils.show(mContext, "未检测到游戏或游戏已损坏，请重新安装新游戏！", 0);
                }
            }
        }

        @JavascriptInterface
        public void getDownloadInfo() {
            Log.d(TAG, "==================== getDownloadInfo:");
            getDownloadStatus();
        }


        @JavascriptInterface
        public boolean checkNetEnable() {
            return Util.checkEnable(mContext);
        }


        @JavascriptInterface
        public void showToast(String msg) {
            ToastUtils.show(mContext, msg, 0);
        }

        /**
         * Opens one system uninstall screen per "|"-separated package name. An empty argument does
         * nothing.
         */
        @JavascriptInterface
        public void uninstall(String pkgName) {
            if (!TextUtils.isEmpty(pkgName)) {
                String[] pkgNames = pkgName.split("\\|");
                for (String pkg : pkgNames) {
                    Intent intent = new Intent();
                    Uri uri = Uri.parse("package:" + pkg);
                    intent.setAction(Intent.ACTION_DELETE);
                    intent.setData(uri);
                    startActivity(intent);
                }

            }
        }

        /**
         * Delegates to downloadFile, which decides between verifying an existing file and starting
         * a new download.
         */
        @JavascriptInterface
        public void downloadGame(String url, String md5, String packageName) {
            downloadFile(url, md5, packageName);
        }

        @JavascriptInterface
        public void copyText(String msg) {
            // Puts msg on the clipboard with an empty label and confirms with a toast.
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("", msg));
            ToastUtils.show(MainWebActivity.this, "已复制", 0);
        }

        /**
         * 分享
         */
        @JavascriptInterface
        public void doShare(String shareJson) {
            // shareJson must hold shareTitle, shareContent, shareIconUrl and shareUrl. getString
            // throws on any missing key, which lands in the catch and shows the failure toast.
            // Only one host app ID gets a share intent; the other branch does nothing.
            try {
                JSONObject jsonObject = new JSONObject(shareJson);
                String title = jsonObject.getString("shareTitle");
                String content = jsonObject.getString("shareContent");
                String icon_url = jsonObject.getString("shareIconUrl");
                String url = jsonObject.getString("shareUrl");
                LogUtil.LOGD("shareTitle: " + title +
                        " shareContent: " + content +
                        " shareIconUrl: " + icon_url +
                        " shareUrl: " + url);

                if (Constants.BOX_APP_ID.equals("com.duowan.groundhog.mctools")) {
                    Intent intent = new Intent("com.duowan.groundhog.mctools.Share");
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("content", content);
                    bundle.putString("icon_url", icon_url);
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (Constants.BOX_APP_ID.equals("com.duowan.selbezo.mconline")) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(MainWebActivity.this, "分享失败", 0);
            }
        }

        @JavascriptInterface
        public void setDisplayOrientation(int orientation) {
            LogUtil.LOGD("setDisplayOrientation: " + orientation);
            // A value of 1 requests landscape and 2 requests portrait; any other value leaves the
            // orientation unchanged.
            if (orientation == 1) {
                MainWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == 2) {
                MainWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @JavascriptInterface
        public void getNotInstalledGames() {
            // Scans sDownloadPath for ".apk" files on a worker thread and returns the result
            // through UPDATE_GAME_NOT_INSTALLED.
            ExecutorUtil.executeSingleThread(new Runnable() {
                @Override
                public void run() {
                    JSONArray notInstalledArray = Util.getNotInstalledGames(mContext, sDownloadPath, ".apk");
                    Message msg = downloadHandler.obtainMessage();
                    msg.what = UPDATE_GAME_NOT_INSTALLED;
                    msg.obj = notInstalledArray;
                    downloadHandler.sendMessage(msg);
                }
            });
        }

        @JavascriptInterface
        public boolean isAccessibilitySettingOn() {
            return AppInstaller.isAccessibilitySettingsOn(mContext);
        }

        /**
         * One-shot flag: it returns true once, then stores false, so later calls return false
         * until something saves true again.
         */
        @JavascriptInterface
        public boolean isShowAccessibilityDialog() {
            boolean isShow = SharedPreUtils.getShowAccessibility(mContext);
            if (isShow) {
                SharedPreUtils.saveShowAccessibility(mContext, false);
            }
            return isShow;
        }

        @JavascriptInterface
        public void gotoAccessibilitySetting() {
            AppInstaller.toAccessibilityService(mContext);
        }
    }

    /**
     * Resolved once, when the class loads. It is the same folder that downloadFile creates and
     * hands to DownloadManager.
     */
    private static String sDownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BoxGame/Download";
    /**
     * Maps a package name to its downloaded APK path. An empty value means the page asked about
     * the package but no file is known. Both receivers, the handler and the bridge read or write
     * it.
     */
    private Map<String, String> mApkMap = new HashMap<String, String>();

    /**
     * Queries DownloadManager for running downloads and posts their url and percent as
     * UPDATE_DOWNLOAD_PROGRESS after 1500 ms. Nothing is posted when none are running, which ends
     * the polling. It is called by the observer, the handler and the page.
     */
    private void getDownloadStatus() {
        Cursor loadingCursor = null;
        try {
            JSONArray jsonArray = new JSONArray();
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_RUNNING);

            // 下载任务中
            loadingCursor = ((DownloadManager) mContext.getSystemService(DOWNLOAD_SERVICE))
                    .query(query);
            while (loadingCursor != null && loadingCursor.moveToNext()) {
                Long down_id = loadingCursor.getLong(loadingCursor
                        .getColumnIndex(DownloadManager.COLUMN_ID));
                String url = loadingCursor.getString(loadingCursor
                        .getColumnIndex(DownloadManager.COLUMN_URI));
                Long currentBytes = loadingCursor.getLong(loadingCursor
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                Long totalBytes = loadingCursor.getLong(loadingCursor
                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = loadingCursor.getInt(loadingCursor.
                        getColumnIndex(DownloadManager.COLUMN_STATUS));
                String title = loadingCursor.getString(loadingCursor
                        .getColumnIndex(DownloadManager.COLUMN_TITLE));
                String localPath = loadingCursor.getString(loadingCursor
                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                // Integer percent: 512 of 2048 bytes gives 512*100/2048 = 25. An unknown or zero
                // total gives 0. The long arithmetic keeps currentBytes*100 from overflowing an
                // int.
                int progress = totalBytes > 0 ? (int) (currentBytes * 100 / totalBytes) : 0;
                LogUtil.LOGD("id=" + down_id + ",currentBytes=" + currentBytes + ",totalBytes=" + totalBytes + ",status=" + status);
                JSONObject data = new JSONObject();
                data.put("url", url);
                data.put("percent", progress);
                jsonArray.put(data);
            }
            if (downloadHandler != null && jsonArray.length() > 0) {
                Message msg = downloadHandler.obtainMessage();
                msg.obj = jsonArray;
                msg.what = UPDATE_DOWNLOAD_PROGRESS;
                downloadHandler.sendMessageDelayed(msg, 1500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (loadingCursor != null) {
                loadingCursor.close();
            }
        }
    }


    private DownLoadChangeObserver mDownLoadChangeObserver;

    /**
     * Fires on any change under the download table and refreshes progress. It is bound to
     * downloadHandler, so it runs on the main thread.
     */
    class DownLoadChangeObserver extends ContentObserver {

        public DownLoadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getDownloadStatus();
        }
    }

    /**
     * Set in onDestroy and cleared in onResume; it gates the progress callbacks.
     */
    private boolean hasStop;

    /**
     * Runs on a pool thread. An empty path sends UPDATE_DOWNLOAD_ERROR. Otherwise the file's MD5
     * must equal md5 and type must be one of two APK MIME types; the shown caller passes the
     * package-archive type, so the hash decides. A match sends UPDATE_DOWNLOAD_FINISH, which
     * installs. A mismatch or hashing failure (apkMd5 stays null) deletes the file and calls
     * downloadFile, which then enqueues a fresh download.
     */
    private void checkApkMd5(final String apkPath, final String md5, final String type, final String url, final String packageName) {
        ExecutorUtil.executeFixedThread(new Runnable() {
            @Override
            public void run() {
                Message msg = downloadHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("apkPath", apkPath);
                bundle.putString("url", url);
                msg.obj = bundle;
                if (TextUtils.isEmpty(apkPath)) {
                    msg.what = UPDATE_DOWNLOAD_ERROR;
                    downloadHandler.sendMessage(msg);
                } else {
                    String apkMd5 = null;
                    try {
                        apkMd5 = Util.getFileMD5(new File(apkPath));
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (md5.equals(apkMd5) && (type.equals("application/octet-stream") || type.equals("application/vnd.android.package-archive"))) {
                        msg.what = UPDATE_DOWNLOAD_FINISH;
                        downloadHandler.sendMessage(msg);
                    } else {
                        File file = new File(apkPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        ToastUtils.show(mContext, "下载文件有错，需要重新下载", Toast.LENGTH_SHORT);
                        downloadFile(url, md5, packageName);
                    }
                }
            }
        });

    }

    /**
     * Receives DownloadManager completion broadcasts and tells the page that a tracked package's
     * file has arrived.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                try {
                    DownloadManager.Query query = new DownloadManager.Query();
                    //在广播中取出下载任务的id
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // Filtering by both id and successful status means a failed or unknown
                    // download yields no row, so nothing is sent.
                    query.setFilterById(id);
                    query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                    Cursor cursor = manager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The title was set to "<package>.apk" in downloadFile, so stripping
                        // ".apk" recovers the package. Only packages in mApkMap get an apkStatus 2
                        // update. The file is not verified here; a later downloadGame call for
                        // that package finds it on disk and goes through checkApkMd5.
                        String name = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        String pckName = name.replace(".apk", "");
                        LogUtil.LOGD("ACTION_DOWNLOAD_COMPLETE: pckName " + pckName);
                        if (mApkMap != null && mApkMap.containsKey(pckName)) {
                            JSONArray array = new JSONArray();
                            JSONObject data = new JSONObject();
                            data.put("packageName", pckName);
                            data.put("versionCode", 0);
                            data.put("apkStatus", 2);
                            data.put("versionName", "");
                            array.put(data);
                            if (mWebView != null) {
                                mWebView.loadUrl("javascript:isGameInstalledCallBack(" + array.toString() + ")");
                            }
                        }
                        cursor.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private DownloadCompleteReceiver mDownloadCompleteReceiver;

    /**
     * Empty body, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(
            Bundle outState) {
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView's history before leaving the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fetches the hall URL for appID on a new thread; the "yydebug" channel selects the test host.
     * A non-empty h5Url is stored in Constants and the "game_hall" preferences; otherwise the
     * cached value is reused. Whatever WEB_URL holds afterwards is loaded on the UI thread unless
     * the activity is finishing. That includes the value read in onCreate when the request failed.
     */
    private void getGameHallUrl(final String appID) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = null;
                    String serverIP = "hall-api.example";
                    if (sChannel != null && sChannel.equals("yydebug")) {
                        serverIP = "hall-api-test.example";
                    }
                    String urlTemplate = "http://%s/api/union/v1/game/getH5Url?packageName=%s";
                    url = HttpEngine.localize(String.format(urlTemplate, serverIP, appID));
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = httpClient.execute(request);

                    // Lines are joined without separators before parsing, which leaves the JSON
                    // meaning unchanged.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    StringBuilder result = new StringBuilder();
                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        System.out.println(line);
                        result.append(line);
                    }
                    Gson gson = new Gson();
                    GameHallUrlRespone respone = gson.fromJson(result.toString(), new TypeToken<GameHallUrlRespone>() {
                    }.getType());
                    if (respone != null) {
                        String urlString = respone.data.get("h5Url");
                        if (!TextUtils.isEmpty(urlString)) {
                            Constants.WEB_URL = urlString;
                            SharedPreferences preferences = getSharedPreferences("game_hall", MODE_PRIVATE);
                            if (preferences != null) {
                                preferences.edit().putString("h5Url",
                                        urlString).commit();
                            }
                        } else {
                            SharedPreferences preferences = getSharedPreferences("game_hall", MODE_PRIVATE);
                            if (preferences != null) {
                                Constants.WEB_URL = preferences.getString("h5Url", "");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isFinishing() && mWebView != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl(Constants.WEB_URL);
                        }
                    });
                }

            }
        }.start();


    }

    /**
     * Public entry used by the page and by checkApkMd5. A URL without an authority, such as "abc",
     * is rejected with a toast. If "<package>.apk" already exists in sDownloadPath it is verified
     * and may be installed. Otherwise the page is told apkStatus 3 and 0 percent, and
     * DownloadManager is asked to fetch the file.
     */
    public void downloadFile(String url, String md5, final String packageName) {
        final Uri resource = Uri.parse(url);
        if (TextUtils.isEmpty(resource.getAuthority())) {
            ToastUtils.show(mContext, "下载地址错误:" + url, Toast.LENGTH_LONG);
            return;
        }
        SharedPreUtils.saveGamePackageName(mContext, packageName);
        File saveFileDir = new File(sDownloadPath);
        if (!saveFileDir.exists()) {
            saveFileDir.mkdirs();
        }
        String apkName = packageName + ".apk";
        String destPath = sDownloadPath + "/" + apkName;
        File destFile = new File(destPath);
        if (destFile.exists()) {
            UmengReportData.onCustomEvent(this, "boxgame_h5_install_naikuai",
                    "param", packageName);
            checkApkMd5(destPath, md5, "application/vnd.android.package-archive", url, packageName);
        } else {
            try {
                // Posting apkStatus 3 through UPDATE_GAME_INSTALLED also makes the handler start
                // polling progress via getDownloadStatus.
                JSONArray iArray = new JSONArray();
                JSONObject data = new JSONObject();
                data.put("packageName", packageName);
                data.put("versionCode", 0);
                data.put("apkStatus", 3);
                data.put("versionName", "");
                iArray.put(data);
                Message msg = downloadHandler.obtainMessage();
                msg.what = UPDATE_GAME_INSTALLED;
                msg.obj = iArray;
                downloadHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UmengReportData.onCustomEvent(this, "boxgame_h5_download_naikuai",
                    "param", packageName);

            // An initial 0 percent entry lets the page show progress before DownloadManager
            // reports its first change.
            JSONArray array = new JSONArray();
            JSONObject data = new JSONObject();
            try {
                data.put("url", url);
                data.put("percent", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(data);
            if (downloadHandler != null) {
                Message msg = downloadHandler.obtainMessage();
                msg.obj = array;
                msg.what = UPDATE_DOWNLOAD_PROGRESS;
                downloadHandler.sendMessage(msg);
            }

            DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request requestApk = new DownloadManager.Request(resource);
            requestApk.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            requestApk.setMimeType("application/vnd.android.package-archive");
            // setNotificationVisibility exists from API 11. The chosen value keeps the
            // notification shown after the download completes.
            if (Build.VERSION.SDK_INT >= 11) {
                requestApk.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            try {
                // This public-directory destination resolves to the same folder as sDownloadPath.
                // The title apkName is what DownloadCompleteReceiver turns back into a package
                // name. An exception here, for example from unavailable external storage, is only
                // logged.
                requestApk.setDestinationInExternalPublicDir("/BoxGame/Download", apkName);
                requestApk.setDescription("");
                requestApk.setTitle(apkName);
                manager.enqueue(requestApk);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
