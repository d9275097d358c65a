/*
 * Loads headline content (item feeds, recommended resources, projects, project details and article
 * search) in background tasks and hands results back to the caller on the main thread. Every
 * method builds an AsyncTask around one HeadlineApi call and skips or drops work when the callback
 * reports cancellation. On a non-success response it records an error through StatisticsUtil under
 * a key specific to that endpoint, then calls onFailure. fetchHeadlineItems also measures how long
 * its request takes and reports that through TimeEscapeReporter. On API level 11 and above, tasks
 * from all instances share one static executor.
 */
package com.selbezo.core.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.HeadlineService;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.TimeEscapeReporter;
import com.selbezo.model.entity.HeadlineItemsListEntity;
import com.selbezo.model.entity.HeadlineProjectDetailResult;
import com.selbezo.model.entity.HeadlineProjectResult;
import com.selbezo.model.entity.McResourceRecommendResult;
import com.selbezo.model.enums.McResourceDeviceTypeEnums;
import com.selbezo.netapi.HeadlineApi;
import com.selbezo.netapi.impl.HeadlineApiImpl;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.StatisticsUtil;

import java.util.concurrent.ExecutorService;

public class HeadlineAsyncApi implements HeadlineService {
    private Context context;
    /**
     * Shared across instances and taken from ExecutorEngine once when the class loads.
     */
    private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();
    /**
     * One HeadlineApiImpl per instance, called from background threads by every task.
     */
    private HeadlineApi api;

    public HeadlineAsyncApi(Context context) {
        this.context = context;
        this.api = new HeadlineApiImpl();
    }

    /**
     * Loads headline items for the given type, range and platform. The platform value comes from
     * the caller here, whereas the attribute query and the search in this class always send the
     * Android device-type code.
     */
    @Override
    public void fetchHeadlineItems(final int type, final String range, final String platform,
            final ValueCallback2<HeadlineItemsListEntity> callback) {
        AsyncTask<Void, Void, ApiResponse<HeadlineItemsListEntity>> task = new AsyncTask<Void, Void, ApiResponse<HeadlineItemsListEntity>>() {

            // Per-task field written on the background thread just before the request and read in
            // onPostExecute; AsyncTask makes writes in doInBackground visible to onPostExecute.
            long startTime;

            @Override
            protected ApiResponse<HeadlineItemsListEntity> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                // Set after the cancellation check, so the measured span starts at the request
                // itself and leaves out any time the task spent waiting in the executor queue.
                startTime = System.currentTimeMillis();
                return api.fetchHeadlineItems(type, range, platform);
            }

            @Override
            protected void onPostExecute(ApiResponse<HeadlineItemsListEntity> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                // The elapsed time runs from the request start to this main-thread callback, so it
                // includes the wait for the main thread. For example, a start at 1000 ms and a
                // post at 1350 ms reports 350. It is reported for failures and null results alike,
                // but not when the callback is cancelled, because that case returned above.
                TimeEscapeReporter.reportTimeEscape(context, "dev_headline_zonghe_time_escape", System.currentTimeMillis() - startTime);
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess2(result.getResult());
                    } else {
                        // Reported only for a non-null response that is not a success; a null
                        // result reaches neither this report nor the callback.
                        StatisticsUtil.reportError(context, "headlineapi_error/headlineBoxRequest", null);
                        callback.onFailure(result.getCode(), result.getMsg());
                    }
                }
            }
        };
        // Below API level 11, executeOnExecutor does not exist, so execute() falls back to the
        // platform's default AsyncTask scheduling.
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            // Called only on the executor path, right before the task is queued; below API level
            // 11 nothing is reported at this point.
            TimeEscapeReporter.reportTimeEscapeNoop(context, "dev_headline_zonghe_thread_num");
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Loads recommended resources for one user id. Failures are logged under a banner-request key
     * that is distinct from the item feed's key.
     */
    @Override
    public void fetchRecommendResources(final String userId,
            final ValueCallback2<McResourceRecommendResult> callback) {
        AsyncTask<Void, Void, ApiResponse<McResourceRecommendResult>> task = new AsyncTask<Void, Void, ApiResponse<McResourceRecommendResult>>() {
            @Override
            protected ApiResponse<McResourceRecommendResult> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.fetchRecommendResources(userId);

            }
            @Override
            protected void onPostExecute(ApiResponse<McResourceRecommendResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess2(result.getResult());
                    } else {
                        StatisticsUtil.reportError(context, "headlineapi_error/headlineBoxBannerRequest", null);
                        callback.onFailure(result.getCode(), result.getMsg());
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Filters headline items by keyword and attribute id. The Android device-type code is always
     * passed as the second API argument, so the caller cannot choose a platform.
     */
    @Override
    public void fetchHeadlineItemsByAttribute(final int type, final String keyword, final int attributeId,
            final ValueCallback2<HeadlineItemsListEntity> callback) {
        AsyncTask<Void, Void, ApiResponse<HeadlineItemsListEntity>> task = new AsyncTask<Void, Void, ApiResponse<HeadlineItemsListEntity>>() {
            @Override
            protected ApiResponse<HeadlineItemsListEntity> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.fetchHeadlineItemsByAttribute(type, McResourceDeviceTypeEnums.android.getCode(), keyword, attributeId);
            }
            @Override
            protected void onPostExecute(ApiResponse<HeadlineItemsListEntity> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess2(result.getResult());
                    } else {
                        StatisticsUtil.reportError(context, "headlineapi_error/headlineRequest", null);
                        callback.onFailure(result.getCode(), result.getMsg());
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }

    }

    /**
     * Loads one page of projects for the given key. The page number is forwarded to the API
     * unchanged, with no range check here.
     */
    @Override
    public void fetchHeadlineProjects(final int page, final String key, final ValueCallback2<HeadlineProjectResult> callback) {
        AsyncTask<Void, Void, ApiResponse<HeadlineProjectResult>> task = new AsyncTask<Void, Void, ApiResponse<HeadlineProjectResult>>() {
            @Override
            protected ApiResponse<HeadlineProjectResult> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.fetchHeadlineProjects(page, key);
            }
            @Override
            protected void onPostExecute(ApiResponse<HeadlineProjectResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess2(result.getResult());
                    } else {
                        StatisticsUtil.reportError(context, "headlineapi_error/headlineProjectRequest", null);
                        callback.onFailure(result.getCode(), result.getMsg());
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Loads the detail for the project at the given page and index; failures are logged under
     * their own detail-request key.
     */
    @Override
    public void fetchHeadlineProjectDetail(final int page, final int index, final ValueCallback2<HeadlineProjectDetailResult> callback) {
        AsyncTask<Void, Void, ApiResponse<HeadlineProjectDetailResult>> task = new AsyncTask<Void, Void, ApiResponse<HeadlineProjectDetailResult>>() {
            @Override
            protected ApiResponse<HeadlineProjectDetailResult> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.fetchHeadlineProjectDetail(page, index);
            }
            @Override
            protected void onPostExecute(ApiResponse<HeadlineProjectDetailResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess2(result.getResult());
                    } else {
                        StatisticsUtil.reportError(context, "headlineapi_error/headlineProjectDetailRequest", null);
                        callback.onFailure(result.getCode(), result.getMsg());
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Searches articles by keyword with an explicit page and size, sending the Android device-type
     * code first; failures are logged under the search key before onFailure runs.
     */
    @Override
    public void searchArticles(final int page, final int size, final String keyWord, final ValueCallback2<HeadlineItemsListEntity> callback) {
        AsyncTask<Void, Void, ApiResponse<HeadlineItemsListEntity>> task = new AsyncTask<Void, Void, ApiResponse<HeadlineItemsListEntity>>() {
            @Override
            protected ApiResponse<HeadlineItemsListEntity> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.searchArticles(McResourceDeviceTypeEnums.android.getCode(), page, size, keyWord);
            }

            @Override
            protected void onPostExecute(ApiResponse<HeadlineItemsListEntity> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess2(result.getResult());
                    } else {
                        StatisticsUtil.reportError(context, "headlineapi_error/headlineSearchRequest", null);
                        callback.onFailure(result.getCode(), result.getMsg());
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

}
