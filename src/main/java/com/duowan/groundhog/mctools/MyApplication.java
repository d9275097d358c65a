/*
 * Application object that, in registerTasks, registers the app's services, starts the SDKs and
 * restores the saved user, and runs two background tasks through BaseApp. The signed-in user lives
 * in userInfo and the loggedIn flag and is saved as JSON in the user_info preferences. The
 * server's login cookies sit in user_cookie and feed getRequestHeaders and getToken. Push, VIP and
 * unread-count state hang off the same instance, reached through getInstance.
 */
package com.duowan.groundhog.mctools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.belnevik.sdk.kpay.KPaySDK;
import com.duowan.groundhog.mctools.activity.texture.TextureManager;
import com.google.gson.Gson;
import com.norratia.android.devicewhitelist.DeviceWhitelist;
import com.privonix.smartdns.SmartDnsImpl;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.base.BaseApp;
import com.selbezo.core.async.CommunityRepository;
import com.selbezo.core.async.ContributeRepository;
import com.selbezo.core.async.FavoriteAsyncApi;
import com.selbezo.core.async.HeadlineAsyncApi;
import com.selbezo.core.async.MessageApiImpl;
import com.selbezo.core.async.OnlineServerAsyncApi;
import com.selbezo.core.async.PersonalWorksApiImpl;
import com.selbezo.core.async.RemoteDataSource;
import com.selbezo.core.async.ResourceApiClient;
import com.selbezo.core.async.SiteServiceImpl;
import com.selbezo.core.async.VideoApiImpl;
import com.selbezo.core.async.CommentServiceImpl;
import com.selbezo.core.callback.async.AdApiImpl;
import com.selbezo.core.callback.async.UserApi;
import com.selbezo.core.log.CrashHandler;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.HeadLineNewsTabs;
import com.selbezo.model.entity.SearchClassify;
import com.selbezo.model.entity.StarUserTabEntity;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.vip.ApiUserVipInfo;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.PreferenceHolder;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The application: starts the worker tasks of BaseApp, registers the services and keeps the
 * signed-in user (restored from the "user_info" preferences, cookies in "user_cookie").
 */
public class MyApplication extends BaseApp {
    /**
     * Used both to create and to register the API object in registerTasks.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String KPAY_BUSINESS_ID = "1";

    /**
     * Set in onPreInit; getInstance and getContext return null before that.
     */
    private static MyApplication instance;

    /**
     * Static, so every screen shares the same lists for as long as the process lives.
     */
    public static List<HeadLineNewsTabs> headlineTabs = new ArrayList<HeadLineNewsTabs>();
    public static List<HeadLineNewsTabs> tabList = new ArrayList<HeadLineNewsTabs>();
    public static List<SearchClassify> searchClassifies = new ArrayList<SearchClassify>();
    public static boolean showModCleanTip = true;
    public static int avatarReviewStatus;

    public IWXAPI wxApi;
    /**
     * Null until it is loaded; isVip, hasBeenVip and isVipExpired then all return false.
     */
    public List<ApiUserVipInfo> userVipInfoList;
    public List<StarUserTabEntity> starUserTabs;
    public List<String> medalIds;
    public int userLevel;
    public String authTypeImgUrl;
    public String school;
    public String grade;

    private UserInfo userInfo;
    /**
     * isLoggedIn needs this flag and a non-null userInfo together.
     */
    private boolean loggedIn;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onPreInit() {
        instance = this;
    }

    @Override
    public boolean shouldInit() {
        // Only the process named after the package passes: a second process such as package:push
        // gets false.
        return getPackageName().equals(ToolUtils.getProcessName(this, android.os.Process.myPid()));
    }

    @Override
    public void registerTasks() {
        ToolUtils.init(this);
        GameUtils.setContext(this);
        CrashHandler.getInstance().init(this);
        ServiceRegistry.setAppInfoProvider(new OnlineServerAsyncApi(this));
        ServiceRegistry.setResourceStore(new HeadlineAsyncApi(this));
        ServiceRegistry.setDataSource(new SiteServiceImpl(this));
        ServiceRegistry.setSettings(new FavoriteAsyncApi(this));
        ServiceRegistry.setListApi(new CommentServiceImpl(this));
        ServiceRegistry.setAdApi(new AdApiImpl(this));
        ServiceRegistry.setAccountService(new UserApi(this));
        ServiceRegistry.setStatsReporter(new ResourceApiClient(this));
        // The statistics uploader posts to the stat server's /report path; StatisticsAgent drops
        // events sent before this line runs.
        com.dallevex.statistics.StatisticsAgent.init(this, HttpEngine.toStatUrl("/report"));
        ServiceRegistry.setDownloadManager(new ContributeRepository(this));
        ServiceRegistry.setMessageBus(new MessageApiImpl(this));
        ServiceRegistry.setCacheStore(new CommunityRepository(this));
        ServiceRegistry.setImageLoader(new PersonalWorksApiImpl(this));
        ServiceRegistry.setUpdateChecker(new RemoteDataSource(this));
        ServiceRegistry.setFeedbackService(new VideoApiImpl(this));
        KPaySDK.initialize(KPAY_BUSINESS_ID);
        // wxApi stays null until registerTasks reaches this line.
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        wxApi.registerApp(WX_APP_ID);
        PushAgent.getInstance(this).onAppStart();
        SmartDnsImpl.Instance().setContext(this);
        DeviceWhitelist.initDeviceModels();
        // Restoring the saved user is the last setup step, so getUserData returns null until then.
        restoreUser();
    }

    @Override
    public int buildTaskMask() {
        return 3;
    }

    @Override
    public int getTaskCount() {
        // Matches the two task ids, 0 and 1, that executeTask handles.
        return 2;
    }

    /**
     * Task 0 reads the installed game, its version and the local scripts and mods; task 1 clears the
     * texture packs the installed game can no longer read.
     */
    @Override
    public void executeTask(int taskId) {
        if (taskId == 0) {
            GameInstallUtil.refreshInstallState(this);
            McInstallInfoUtil.init(this);
            ToolUtils.loadOpenedScripts();
            ToolUtils.loadModPackages();
        } else if (taskId == 1) {
            TextureManager.cleanIncompatiblePacks(this);
        }
        // Completion is reported for every id, including ids that neither branch handles.
        notifyTaskCompleted(taskId);
    }

    // ---- the signed-in user ----

    private SharedPreferences userPrefs() {
        // user_info holds the JSON user plus the login type and account ids below, and they are
        // all cleared together.
        return getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    private void restoreUser() {
        // With no saved user, userInfo and loggedIn stay as they were.
        String json = userPrefs().getString("user", null);
        if (json != null) {
            // loggedIn follows whether Gson produced a user from the stored text.
            userInfo = new Gson().fromJson(json, UserInfo.class);
            loggedIn = userInfo != null;
        }
    }

    public void setUserInfo(UserInfo user) {
        // A null user throws here, before anything is stored.
        school = user.school;
        grade = user.grade;
        authTypeImgUrl = user.authTypeImgUrl;
        userInfo = user;
        // Stores the whole user as JSON, which restoreUser reads back on the next start; loggedIn
        // is left as it was, so callers also need setLoggedIn(true).
        userPrefs().edit().putString("user", new Gson().toJson(user)).commit();
    }

    public UserInfo getUserData() {
        return userInfo;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        // After setUserInfo without setLoggedIn(true), this returns false unless an earlier
        // restore or call already set the flag.
        return loggedIn && userInfo != null;
    }

    /**
     * Forgets the user, its cookies and its VIP state.
     */
    public void clearUserInfo(Activity activity) {
        userInfo = null;
        loggedIn = false;
        userVipInfoList = null;
        // Clearing user_info drops every key in it, so loginType, qqId, qqNickname, yyAccount and
        // accessToken go too; clearing user_cookie leaves getRequestHeaders empty and makes
        // getToken return null.
        userPrefs().edit().clear().commit();
        getSharedPreferences("user_cookie", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public long getSsoUserId() {
        // -1 means there is no signed-in user.
        return isLoggedIn() ? userInfo.getUserId() : -1;
    }

    /**
     * The login cookies the server set, sent back with every signed-in request.
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getRequestHeaders() {
        // Every entry of user_cookie, mapped from name to value.
        return (Map<String, String>) getSharedPreferences("user_cookie", Context.MODE_PRIVATE).getAll();
    }

    /**
     * The access token sent as the "accessToken" form field: the login cookie "selbezoKey".
     */
    public String getToken() {
        // Null when the cookie is missing, for example after clearUserInfo.
        return getRequestHeaders().get("selbezoKey");
    }

    public String getNickName() {
        return userInfo == null ? null : userInfo.getNickName();
    }

    public String getAvatarUrl() {
        return userInfo == null ? null : userInfo.getAvatarUrl();
    }

    public String getSignature() {
        return userInfo == null ? null : userInfo.getSignature();
    }

    public long getSex() {
        // 0 when no user is loaded, the same as getBirthday and getCreateTime below.
        return userInfo == null ? 0 : userInfo.getSex();
    }

    public long getBirthday() {
        return userInfo == null ? 0 : userInfo.getBirthday();
    }

    public long getCreateTime() {
        return userInfo == null ? 0 : userInfo.getCreateTime();
    }

    public boolean isAuthed() {
        return userInfo != null && userInfo.isAuthed();
    }

    public String getUserAuth() {
        return userInfo == null ? null : userInfo.getUserAuth();
    }

    public boolean isAdmin() {
        return userInfo != null && userInfo.admin;
    }

    public boolean canContribute() {
        return userInfo != null && userInfo.canContribute;
    }

    public boolean isTestUser() {
        return userInfo != null && userInfo.testUser;
    }

    public boolean canModifyAvatar() {
        // True with no user or with an empty avatarLeftTime; any text there blocks the change.
        return userInfo == null || TextUtils.isEmpty(userInfo.avatarLeftTime);
    }

    public String getAvatarLeftTime() {
        return userInfo == null ? null : userInfo.avatarLeftTime;
    }

    public boolean canModifyNickname() {
        // Same rule, applied to nicknameLeftTime.
        return userInfo == null || TextUtils.isEmpty(userInfo.nicknameLeftTime);
    }

    public String getNicknameLeftTime() {
        return userInfo == null ? null : userInfo.nicknameLeftTime;
    }

    /**
     * The channel the app was packed for, handed to the game hall.
     */
    public String getAppId() {
        return AppPreferences.getChannel(this);
    }

    public void setAccessToken(String accessToken) {
        // Kept in user_info, so clearUserInfo removes it.
        userPrefs().edit().putString("accessToken", accessToken).commit();
    }

    public String getLoginType() {
        return userPrefs().getString("loginType", null);
    }

    public void setLoginType(String type) {
        userPrefs().edit().putString("loginType", type).commit();
    }

    public String getQqId() {
        return userPrefs().getString("qqId", null);
    }

    public void setQqId(String qqId) {
        userPrefs().edit().putString("qqId", qqId).commit();
    }

    public void setQq(String nickname) {
        userPrefs().edit().putString("qqNickname", nickname).commit();
    }

    public String getQqNickname() {
        return userPrefs().getString("qqNickname", null);
    }

    /**
     * The QQ open id the bind stored.
     */
    public String getQqOpenId() {
        // Reads the same "qqId" key that setQqId writes.
        return getQqId();
    }

    public String getYyAccount() {
        return userPrefs().getString("yyAccount", null);
    }

    public void setYyAccount(String account) {
        userPrefs().edit().putString("yyAccount", account).commit();
    }

    // ---- VIP ----

    public boolean isVip() {
        // True when any VIP entry has days left: entries with remainDays 0 and 3 give true, and a
        // single entry of 0 gives false.
        if (userVipInfoList != null) {
            for (ApiUserVipInfo info : userVipInfoList) {
                if (info.remainDays > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasBeenVip() {
        // Any entry counts, even one with no days left; with a single entry of 0 days, hasBeenVip
        // is true and so is isVipExpired.
        return userVipInfoList != null && !userVipInfoList.isEmpty();
    }

    public boolean isVipExpired() {
        return hasBeenVip() && !isVip();
    }

    /**
     * Switching the video definition is on once the server has sent the definitions list.
     */
    public boolean isDefinitionSwitchOn() {
        // An empty or missing list keeps the switch off.
        return !TextUtils.isEmpty(PreferenceHolder.VideoPrefs.getVideoTypesList(this));
    }

    // ---- unread messages and new resources ----
    // MainActivity.checkUnreadCounts fills unreadMessageCount. No call in the code returns the unread
    // comment, reply, notice or fans counts or the six new-resource counts, so those stay 0.

    public int unreadMessageCount, unreadCommentCount, unreadReplyCount, unreadNoticeCount, unreadFansCount;
    public int mapNewsCount, skinNewsCount, addonNewsCount, textureNewsCount, pluginNewsCount, seedNewsCount;

    public int getUnreadMessageCount() { return unreadMessageCount; }
    public int getUnreadCommentCount() { return unreadCommentCount; }
    public int getUnreadReplyCount() { return unreadReplyCount; }
    public int getUnreadNoticeCount() { return unreadNoticeCount; }
    public int getUnreadFansCount() { return unreadFansCount; }

    public int getMapNewsCount() { return mapNewsCount; }
    public int getSkinNewsCount() { return skinNewsCount; }
    public int getAddonNewsCount() { return addonNewsCount; }
    public int getTextureNewsCount() { return textureNewsCount; }
    public int getPluginNewsCount() { return pluginNewsCount; }
    public int getSeedNewsCount() { return seedNewsCount; }
    /**
     * Each clear method sets only its own count back to 0.
     */
    public void clearMapNewsCount() { mapNewsCount = 0; }
    public void clearSkinNewsCount() { skinNewsCount = 0; }
    public void clearAddonNewsCount() { addonNewsCount = 0; }
    public void clearTextureNewsCount() { textureNewsCount = 0; }
    public void clearPluginNewsCount() { pluginNewsCount = 0; }
    public void clearSeedNewsCount() { seedNewsCount = 0; }

    // ---- push and account sync settings ----

    private SharedPreferences settings() {
        // A separate file from user_info, so clearUserInfo keeps the push switch.
        return getSharedPreferences("mctools", Context.MODE_PRIVATE);
    }

    public boolean isPushEnabled() {
        // Defaults to on when the switch was never saved.
        return settings().getBoolean("push_enabled", true);
    }

    public void enablePush(Context context) {
        // The switch is saved before the push agent is told, so isPushEnabled reads the new value
        // right away.
        settings().edit().putBoolean("push_enabled", true).commit();
        PushAgent.getInstance(context).enable();
    }

    public void disablePush(Context context) {
        settings().edit().putBoolean("push_enabled", false).commit();
        PushAgent.getInstance(context).disable();
    }

    public void bindPushAlias(long userId) {
        // The user id becomes the alias text, so 42 is sent as "42".
        PushAgent.getInstance(this).addAlias(String.valueOf(userId), "selbezo");
    }

    /**
     * The account is kept in sync through the push channel, so it follows the push switch.
     */
    public boolean isAccountSyncEnabled() {
        return isPushEnabled();
    }

    public void startAccountSync(Context context) {
        // Unlike enablePush, this saves nothing, so isAccountSyncEnabled still reports the stored
        // push switch.
        PushAgent.getInstance(context).enable();
    }

    public void stopAccountSync(Context context) {
        // In the same way, turning sync off leaves push_enabled, and so isAccountSyncEnabled,
        // unchanged.
        PushAgent.getInstance(context).disable();
    }

    /**
     * Reloads the user's profile from the server and keeps it.
     */
    public void syncUserInfo(long userId) {
        AppUtil.refreshUserSimple(userId);
    }
}
