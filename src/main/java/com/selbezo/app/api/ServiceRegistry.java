/*
 * Process-wide static holder for service implementations, with one private field per interface and
 * a plain getter and setter for each. No field is initialised here, so every getter returns null
 * until its setter has run. Callers such as AdLoader and ResourceSyncTask call methods directly on
 * the returned object, so the matching setters must run during startup before those callers. A
 * setter replaces any previous instance outright, and there is no synchronisation around the
 * fields. Accessor names do not follow the interface they hold; for example, getDataSource returns
 * a SiteService and getUpdateChecker returns a DataSource. Pick an accessor by its return type,
 * not its name.
 */
package com.selbezo.app.api;

import com.selbezo.core.callback.AdApi;
import com.selbezo.core.callback.SiteService;
import com.selbezo.core.callback.CommentService;
import com.selbezo.core.callback.CommunityApi;
import com.selbezo.core.callback.ContributeApi;
import com.selbezo.core.callback.FavoriteService;
import com.selbezo.core.callback.HeadlineService;
import com.selbezo.core.callback.OnlineServerService;
import com.selbezo.core.callback.ResourceDataSource;
import com.selbezo.core.callback.MessageApi;
import com.selbezo.core.callback.PersonalWorksApi;
import com.selbezo.core.callback.UserApi;
import com.selbezo.core.callback.VideoApi;
import com.selbezo.core.callback.DataSource;

/**
 * Global registry holding the core service instances.
 */
public class ServiceRegistry {

    private static OnlineServerService appInfoProvider;
    private static HeadlineService resourceStore;
    private static SiteService dataSource;
    private static FavoriteService settings;
    private static CommentService listApi;
    /**
     * Read by every AdLoader request through loadAdSummary; it must be set before any ad is
     * requested.
     */
    private static AdApi adApi;
    /**
     * ResourceSyncTask calls fetchLocalToOnline on this from its background thread.
     */
    private static UserApi accountService;
    private static ResourceDataSource statsReporter;
    private static ContributeApi downloadManager;
    private static MessageApi messageBus;
    private static CommunityApi cacheStore;
    private static PersonalWorksApi imageLoader;
    private static DataSource updateChecker;
    private static VideoApi feedbackService;

    public static OnlineServerService getAppInfoProvider() { return appInfoProvider; }
    public static void setAppInfoProvider(OnlineServerService s) { appInfoProvider = s; }

    public static HeadlineService getResourceStore() { return resourceStore; }
    public static void setResourceStore(HeadlineService s) { resourceStore = s; }

    public static SiteService getDataSource() { return dataSource; }
    public static void setDataSource(SiteService c) { dataSource = c; }

    public static FavoriteService getSettings() { return settings; }
    public static void setSettings(FavoriteService p) { settings = p; }

    public static CommentService getListApi() { return listApi; }
    public static void setListApi(CommentService l) { listApi = l; }

    public static AdApi getAdApi() { return adApi; }
    public static void setAdApi(AdApi a) { adApi = a; }

    /**
     * Unlike most pairs here, this one and the download manager pair list the setter before the
     * getter; behaviour is the same.
     */
    public static void setAccountService(UserApi s) { accountService = s; }
    public static UserApi getAccountService() { return accountService; }

    public static void setDownloadManager(ContributeApi m) { downloadManager = m; }
    public static ContributeApi getDownloadManager() { return downloadManager; }

    public static ResourceDataSource getStatsReporter() { return statsReporter; }
    public static void setStatsReporter(ResourceDataSource s) { statsReporter = s; }

    public static MessageApi getMessageBus() { return messageBus; }
    public static void setMessageBus(MessageApi m) { messageBus = m; }

    public static CommunityApi getCacheStore() { return cacheStore; }
    public static void setCacheStore(CommunityApi c) { cacheStore = c; }

    public static PersonalWorksApi getImageLoader() { return imageLoader; }
    public static void setImageLoader(PersonalWorksApi i) { imageLoader = i; }

    public static DataSource getUpdateChecker() { return updateChecker; }
    public static void setUpdateChecker(DataSource u) { updateChecker = u; }

    public static VideoApi getFeedbackService() { return feedbackService; }
    public static void setFeedbackService(VideoApi f) { feedbackService = f; }
}
