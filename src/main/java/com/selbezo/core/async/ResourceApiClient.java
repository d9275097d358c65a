/*
 * Runs each remote resource query behind the ResourceDataSource contract as an Android AsyncTask:
 * the API call is made in doInBackground and its outcome is handed to a ValueCallback2 in
 * onPostExecute on the main thread. All tasks share one static executor taken from ExecutorEngine,
 * and on SDK versions below 11 they fall back to plain execute(). Each task checks the callback's
 * cancel flag before the request and again before delivery, so a cancelled caller gets no
 * callback. Requests that carry the user's session read every entry of the user_cookie preferences
 * through getCookies on the worker thread. Failures reach onFailure either with the server's code
 * and message or, when no response object arrives, with NETWORK_ERROR_CODE and a fixed message,
 * and many paths also log a StatisticsUtil event.
 */
package com.selbezo.core.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ResourceDataSource;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.TimeEscapeReporter;
import com.selbezo.model.entity.ExpResourceDetailResult;
import com.selbezo.model.entity.MapReflashResource;
import com.selbezo.model.entity.MapReflashResourceRespones;
import com.selbezo.model.entity.MapResourceListItemRespone;
import com.selbezo.model.entity.McResourceClassifyList;
import com.selbezo.model.entity.McResourceProjectDetailEntity;
import com.selbezo.model.entity.McResourceProjectListGroup;
import com.selbezo.model.entity.ResourceDetailRespone;
import com.selbezo.model.entity.ResourceSearchRespone;
import com.selbezo.model.entity.resource.ResourceGroupResult;
import com.selbezo.model.entity.resource.ResourceReviewListEntity;
import com.selbezo.netapi.ApiService;
import com.selbezo.netapi.impl.ResourcesApiImpl;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.StatisticsUtil;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * 本类使用AsyncTask实现异步进程，通过{@link ValueCallback2}接口回调
 */
@SuppressLint("NewApi")
public class ResourceApiClient implements ResourceDataSource {
    /**
     * Failure code passed to onFailure whenever the background call returns null, in place of a
     * code supplied by the server.
     */
    private static final Integer NETWORK_ERROR_CODE = 502;
    /**
     * Static, so every instance and every task of this class share the one executor obtained when
     * the class is first loaded; how many requests run at once depends on that executor.
     */
    private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();
    /**
     * Name of the private preferences file whose full contents getCookies sends with
     * cookie-bearing requests.
     */
    private final String prefsName = "user_cookie";
    /**
     * Kept for the life of the client to open preferences and to tag statistics and timing events;
     * the tasks use it in onPostExecute, after the request has finished.
     */
    private Context context;
    /**
     * One API object per client, used from the background thread of every task; all network work
     * goes through it.
     */
    private ApiService api;

    /**
     * The client builds its own ResourcesApiImpl, so each instance has a separate API object and
     * callers cannot supply another.
     */
    public ResourceApiClient(Context context) {
        this.context = context;
        this.api = new ResourcesApiImpl();
    }

    /**
     * Preferences are read afresh on every call, so a cookie saved after this client was created
     * is sent with the next request. Cookie-bearing tasks call this inside doInBackground, so the
     * read happens off the main thread.
     */
    public Map<String, String> getCookies() {
        SharedPreferences sp = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
        // getAll returns values of any type; the cast assumes every stored value is a String, and
        // the resulting map is passed to the API as is.
        return sp == null ? null : (Map<String, String>)sp.getAll();
    }

    /**
     * 获取地图资源分类列表(根据版本ID)
     *
     * @param versionId
     * @param callback  固定{@link ValueCallback2}顶级接口数据
     */
    @Override
    public void getResourceClassifyList(final int versionId, final ValueCallback2<McResourceClassifyList> callback) {
        // Unwraps the ApiResponse: on success the callback receives only the result payload, and
        // on a server-reported error it receives the response's own code and message after a
        // statistics event. When the background call returns null, neither callback method runs.
        AsyncTask<Void, Void, ApiResponse<McResourceClassifyList>> asyncTask = new AsyncTask<Void, Void, ApiResponse<McResourceClassifyList>>() {
            // Runs on a worker thread, so the blocking API call never runs on the main thread.
            @Override
            protected ApiResponse<McResourceClassifyList> doInBackground(Void... params) {
                // Checked before the request so that a caller which has already cancelled causes
                // no network call; the null returned here then meets the cancel check in
                // onPostExecute.
                if (callback != null && callback.isCancelled()) return null;
                return api.getResourceTypes(versionId);
            }

            // Runs on the main thread, so callback methods invoked from here may update UI
            // directly.
            @Override
            protected void onPostExecute(ApiResponse<McResourceClassifyList> apiResponse) {
                // Checked again because the caller may cancel while the request is in flight; a
                // cancelled caller receives neither success nor failure.
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess())
                        callback.onSuccess2(apiResponse.getResult());
                    else {
                        // The event is logged only for server-reported errors; a null response
                        // logs nothing on this path.
                        StatisticsUtil.onEvent(context, "mcresourcesapi_error/resourcesClassfyList", null);
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };
        // executeOnExecutor exists only from API 11, so older devices use execute(); newer ones
        // run on the shared executor instead of AsyncTask's default one.
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * 根据资源类型获取地图资源列表
     *
     * @param type
     * @param pager
     * @param callback 固定{@link ValueCallback2}顶级接口数据
     */
    @Override
    public void getResourceProjectList(final int type, final int pager, final ValueCallback2<McResourceProjectListGroup> callback) {
        // Same flow as getResourceClassifyList, with type and pager passed straight to
        // getResourceGroupList; the payload is unwrapped from the ApiResponse, and a null response
        // produces no callback.
        AsyncTask<Void, Void, ApiResponse<McResourceProjectListGroup>> asyncTask = new AsyncTask<Void, Void, ApiResponse<McResourceProjectListGroup>>() {
            @Override
            protected ApiResponse<McResourceProjectListGroup> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.getResourceGroupList(type, pager);
            }

            @Override
            protected void onPostExecute(ApiResponse<McResourceProjectListGroup> apiResponse) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess())
                        callback.onSuccess2(apiResponse.getResult());
                    else {
                        // Logged only when the server reports an error; the event name identifies
                        // this request in the statistics.
                        StatisticsUtil.onEvent(context, "mcresourcesapi_error/resourcesProjectList", null);
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * V2版本，根据时间段及版本号get到的地图资源
     *
     * @param versionId
     * @param pager
     * @param startTime
     * @param endTime
     * @param callback
     */
    @Override
    public void getMapReflashResources(final int versionId, final int pager, final String startTime, final String endTime, final ValueCallback2<MapReflashResourceRespones> callback) {
        // The API returns the response entity itself rather than an ApiResponse, so there is no
        // success flag to test: any non-null object is delivered as success, and null becomes
        // NETWORK_ERROR_CODE with the fixed connection-failure message.
        AsyncTask<Void, Void, MapReflashResourceRespones> asyncTask = new AsyncTask<Void, Void, MapReflashResourceRespones>() {
            @Override
            protected MapReflashResourceRespones doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.getRecommendByTime(versionId, pager, startTime, endTime);
            }

            @Override
            protected void onPostExecute(MapReflashResourceRespones mapReflashResourceRespones) {
                if (callback != null && callback.isCancelled()) return;
                // The else branch is also taken when callback is null, so the statistics event is
                // logged even when nobody will be told; the inner null check protects only the
                // onFailure call.
                if (callback != null && mapReflashResourceRespones!=null)
                    callback.onSuccess2(mapReflashResourceRespones);
                else {
                    StatisticsUtil.onEvent(context, "mcresourcesapi_error/getMcResGroupListV2", null);
                    if (callback != null)
                        callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * V2版本，经典，精品等
     *
     * @param versionId  版本号
     * @param name       名称（经典，精品）
     * @param value      名称对应值
     * @param can_update 可更新
     * @param pager      页数
     * @param callback
     */
    @Override
    public void getMapResourcesSortedByCondition(final int versionId, final String name, final String value, final String can_update, final String subExpansion, final int pager, final ValueCallback2<MapResourceListItemRespone> callback) {
        // All six query values, subExpansion included, are passed to getSortedResources unchanged,
        // null strings as well. Delivery follows the raw-entity rule: non-null is success, and
        // null becomes a failure with NETWORK_ERROR_CODE plus a statistics event.
        AsyncTask<Void, Void, MapResourceListItemRespone> asyncTask = new AsyncTask<Void, Void, MapResourceListItemRespone>() {
            @Override
            protected MapResourceListItemRespone doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.getSortedResources(versionId, name, value, can_update, subExpansion, pager);
            }

            @Override
            protected void onPostExecute(MapResourceListItemRespone result) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && result !=null)
                    callback.onSuccess2(result);
                else {
                    StatisticsUtil.onEvent(context, "mcresourcesapi_error/getMcResSortedByConditionV2", null);
                    if (callback != null)
                        callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * 根据关键字搜索资源
     *
     * @param header 版本
     * @param name   搜索关键字
     * @param pager
     * @param callback
     */
    @Override
    public void searchMapResources(final int header, final String name, final int pager, final ValueCallback2<MapResourceListItemRespone> callback) {
        // header is forwarded as the first argument of searchResources, followed by the keyword
        // and page. Outcome handling matches the other raw-entity requests, with its own
        // statistics event on failure.
        AsyncTask<Void, Void, MapResourceListItemRespone> asyncTask = new AsyncTask<Void, Void, MapResourceListItemRespone>() {
            @Override
            protected MapResourceListItemRespone doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.searchResources(header, name, pager);
            }

            @Override
            protected void onPostExecute(MapResourceListItemRespone resources) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && resources !=null)
                    callback.onSuccess2(resources);
                else {
                    StatisticsUtil.onEvent(context, "mcresourcesapi_error/getMcResSearchByCondition", null);
                    if (callback != null)
                        callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * V3版本详情接口
     * @param id
     * @param callback
     */
    @Override
    public void getResourceDetail(final String id, final ValueCallback2<ResourceDetailRespone> callback) {
        // Fetches one resource detail by its string id; a non-null entity goes to onSuccess2, and
        // null logs a statistics event and reaches onFailure with NETWORK_ERROR_CODE.
        AsyncTask<Void, Void, ResourceDetailRespone> asyncTask = new AsyncTask<Void, Void, ResourceDetailRespone>() {
            @Override
            protected ResourceDetailRespone doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.getResourceDetail(id);
            }

            @Override
            protected void onPostExecute(ResourceDetailRespone resourceDetailRespone) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && resourceDetailRespone!=null)
                    callback.onSuccess2(resourceDetailRespone);
                else {
                    StatisticsUtil.onEvent(context, "mcresourcesapi_error/getMcResDetailsV3", null);
                    if (callback != null)
                        callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * 根据地图资源列表ID获取地图资源组详情
     *
     * @param versionId 版本分类ID
     * @param groupId   资源列表ID
     * @param callback  固定{@link ValueCallback2}顶级接口数据
     */
    @Override
    public void getResourceProjectDetail(final int versionId, final String groupId, final int page, final ValueCallback2<ApiResponse<McResourceProjectDetailEntity>> callback) {
        // The callback receives the whole ApiResponse rather than its result, and isSuccess is not
        // consulted here, so a server-reported error arrives through onSuccess2 and must be
        // recognised from the response's code by the caller. Only a null response is mapped to
        // onFailure.
        AsyncTask<Void, Void, ApiResponse<McResourceProjectDetailEntity>> asyncTask = new AsyncTask<Void, Void, ApiResponse<McResourceProjectDetailEntity>>() {
            @Override
            protected ApiResponse<McResourceProjectDetailEntity> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.getResourceGroupDetail(versionId, groupId, page);
            }

            @Override
            protected void onPostExecute(ApiResponse<McResourceProjectDetailEntity> apiResponse) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && apiResponse != null)
                    callback.onSuccess2(apiResponse);
                else {
                    StatisticsUtil.onEvent(context, "mcresourcesapi_error/getMcResProjectGroup", null);
                    if (callback != null)
                        callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * 最新点评
     *
     * @param resourcesId 资源ID
     * @param pager
     * @param callback
     */
    @Override
    public void getResourceReviews(final int resourcesId, final int pager, final int pageSize, final ValueCallback2<ResourceReviewListEntity> callback) {
        // Sends the stored cookies with the request and logs no statistics event. It separates
        // three outcomes: success delivers the result payload, a server error forwards its code
        // and message, and a null response becomes NETWORK_ERROR_CODE, so the caller always hears
        // back unless it cancelled.
        AsyncTask<Void, Void, ApiResponse<ResourceReviewListEntity>> asyncTask = new AsyncTask<Void, Void, ApiResponse<ResourceReviewListEntity>>() {

            @Override
            protected ApiResponse<ResourceReviewListEntity> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                // getCookies runs here on the worker thread, immediately before the request, so
                // the cookies sent are the ones stored at that moment.
                return api.getLatestReviews(getCookies(), resourcesId, pager, pageSize);
            }

            @Override
            protected void onPostExecute(ApiResponse<ResourceReviewListEntity> apiResponse) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null) {
                    if (apiResponse != null) {
                        if (apiResponse.isSuccess())
                            callback.onSuccess2(apiResponse.getResult());
                        else
                            callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    } else {
                        callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * 最热点评
     *
     * @param resourcesId 资源ID
     * @param pager
     * @param callback
     */
    @Override
    public void getOwnResourceReviews(final int resourcesId, final int pager, final int pageSize, final ValueCallback2<ResourceReviewListEntity> callback) {
        // Same handling as getResourceReviews but through getHotReviews; the two bodies mirror
        // each other, so a change to the failure handling of one needs the same change in the
        // other.
        AsyncTask<Void, Void, ApiResponse<ResourceReviewListEntity>> asyncTask = new AsyncTask<Void, Void, ApiResponse<ResourceReviewListEntity>>() {

            @Override
            protected ApiResponse<ResourceReviewListEntity> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.getHotReviews(getCookies(), resourcesId, pager, pageSize);
            }

            @Override
            protected void onPostExecute(ApiResponse<ResourceReviewListEntity> apiResponse) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null) {
                    if (apiResponse != null) {
                        if (apiResponse.isSuccess()) callback.onSuccess2(apiResponse.getResult());
                        else
                            callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    } else {
                        callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }
    /**
     * 搜点评
     *
     * @param resourcesId 资源ID
     * @param pager
     * @param callback
     */
    @Override
    public void getResourceReviewPage(final String resourcesId, final int type, final int pager, final int step, final ValueCallback2<ApiResponse<ResourceReviewListEntity>> callback) {
        // Unlike the two review lists, success passes the entire ApiResponse to onSuccess2, as the
        // callback's type requires; server errors still go to onFailure with their own code and
        // message, and a null response gets NETWORK_ERROR_CODE. resourcesId is a String here,
        // while the list methods take an int.
        AsyncTask<Void, Void, ApiResponse<ResourceReviewListEntity>> asyncTask = new AsyncTask<Void, Void, ApiResponse<ResourceReviewListEntity>>() {
            @Override
            protected ApiResponse<ResourceReviewListEntity> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.searchReviews(getCookies(), resourcesId, type, pager, step);
            }

            @Override
            protected void onPostExecute(ApiResponse<ResourceReviewListEntity> apiResponse) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null) {
                    if (apiResponse != null) {
                        if (apiResponse.isSuccess()) callback.onSuccess2(apiResponse);
                        else
                            callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    } else {
                        callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * 获取地图资源属性分类列表
     *
     * @param versionId 版本分类ID
     * @param keyword   属性值
     * @param callback  固定{@link ValueCallback2}顶级接口数据
     */
    @Override
    public void getResourceAttributes(final int versionId, final String keyword, final ValueCallback2<McResourceClassifyList> callback) {
        // Same unwrap-or-report flow as getResourceClassifyList, with keyword passed unchanged to
        // getResourceAttrs; a null response is dropped without any callback.
        AsyncTask<Void, Void, ApiResponse<McResourceClassifyList>> asyncTask = new AsyncTask<Void, Void, ApiResponse<McResourceClassifyList>>() {
            @Override
            protected ApiResponse<McResourceClassifyList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.getResourceAttrs(versionId, keyword);
            }

            @Override
            protected void onPostExecute(ApiResponse<McResourceClassifyList> apiResponse) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess())
                        callback.onSuccess2(apiResponse.getResult());
                    else {
                        StatisticsUtil.onEvent(context, "mcresourcesapi_error/getResourceAttrs", null);
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * 根据版本ID获取地图资源分类列表
     *
     * @param versionId
     * @param callback  固定{@link ValueCallback2}顶级接口数据
     */
    @Override
    public void getResourceTypes(final int versionId, final ValueCallback2<McResourceClassifyList> callback) {
        // Calls getResourceTypesOnly and unwraps the payload; a server error logs a statistics
        // event before onFailure, and a null response produces no callback.
        AsyncTask<Void, Void, ApiResponse<McResourceClassifyList>> asyncTask = new AsyncTask<Void, Void, ApiResponse<McResourceClassifyList>>() {
            @Override
            protected ApiResponse<McResourceClassifyList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.getResourceTypesOnly(versionId);
            }

            @Override
            protected void onPostExecute(ApiResponse<McResourceClassifyList> apiResponse) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess())
                        callback.onSuccess2(apiResponse.getResult());
                    else {
                        StatisticsUtil.onEvent(context, "mcresourcesapi_error/getResourceTypes", null);
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }

                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * 根据版本ID获取字符串结果
     *
     * @param versionId
     * @param callback  固定{@link ValueCallback2}顶级接口数据
     */
    @Override
    public void getResourceTypeName(final int versionId, final ValueCallback2<String> callback) {
        // Delivers the String payload returned by getHotSearchKeywords. On a server error it logs
        // the same statistics event name as getResourceTypes, so the two failures are counted
        // under one key.
        AsyncTask<Void, Void, ApiResponse<String>> asyncTask = new AsyncTask<Void, Void, ApiResponse<String>>() {
            @Override
            protected ApiResponse<String> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.getHotSearchKeywords(versionId);
            }

            @Override
            protected void onPostExecute(ApiResponse<String> apiResponse) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess())
                        callback.onSuccess2(apiResponse.getResult());
                    else {
                        StatisticsUtil.onEvent(context, "mcresourcesapi_error/getResourceTypes", null);
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }


    /**
     * 带用户cookie的JSON接口
     *
     * @param url      接口地址
     * @param openId   用户openId
     * @param callback 固定{@link ValueCallback2}顶级接口数据
     */
    @Override
    public void getJsonResource(final String url, final String openId, final String sign, final int timestamp, final ValueCallback2<JSONObject> callback) {
        // Forwards url, openId, sign and timestamp, together with the stored cookies, to
        // reportResource and hands back the JSON payload on success. No statistics event is
        // logged, and a null response produces no callback.
        AsyncTask<Void, Void, ApiResponse<JSONObject>> asyncTask = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {
            @Override
            protected ApiResponse<JSONObject> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.reportResource(getCookies(), url, openId, sign, timestamp);
            }

            @Override
            protected void onPostExecute(ApiResponse<JSONObject> apiResponse) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess())
                        callback.onSuccess2(apiResponse.getResult());
                    else
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }


    /**
     * @param resourceId 资源id
     * @param callback   固定{@link ValueCallback2}顶级接口数据
     */
    @Override
    public void getJsonResourceDetail(final String resourceId, final ValueCallback2<JSONObject> callback) {
        // Sends the resource id and stored cookies to canReportResource; delivery matches
        // getJsonResource, with the JSON payload on success, server code and message on error, and
        // silence on a null response.
        AsyncTask<Void, Void, ApiResponse<JSONObject>> asyncTask = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {
            @Override
            protected ApiResponse<JSONObject> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.canReportResource(getCookies(), resourceId);
            }

            @Override
            protected void onPostExecute(ApiResponse<JSONObject> apiResponse) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess())
                        callback.onSuccess2(apiResponse.getResult());
                    else
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * 根据版本ID获取资源类型分类列表
     *
     * @param version :版本ID
     * @param callback 固定{@link ValueCallback2}顶级接口数据
     */
    @Override
    public void getResourceGroups(final int version,final ValueCallback2<ApiResponse<ResourceGroupResult>> callback) {
        // On success the whole ApiResponse is handed over rather than its result; server errors
        // forward their code and message, and a null response produces no callback and no
        // statistics event.
        AsyncTask<Void, Void, ApiResponse<ResourceGroupResult>> asyncTask = new AsyncTask<Void, Void, ApiResponse<ResourceGroupResult>>() {

            @Override
            protected ApiResponse<ResourceGroupResult> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;

                // Cookies are passed after the version here, whereas the review calls pass them
                // first; the order has to match the API method.
                return api.getResourceGroup(version, getCookies());
            }

            @Override
            protected void onPostExecute(ApiResponse<ResourceGroupResult> apiResponse) {
                if (callback != null && callback.isCancelled()) return;

                if (callback != null && apiResponse !=null) {
                    if(apiResponse.isSuccess()){
                        //回调结果
                        callback.onSuccess2(apiResponse);

                    }else {
                        //服务器返回错误代码
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     *根据关键字，资源类型搜索资源列表
     *
     *
     * @param type       资源类型
     * @param pageIndex: 页数
     * @param key        搜索关键字
     * @param pageSize:每页个数
     *
     */
    @Override
    public void searchResources(final int type, final int pageIndex, final String key,final int pageSize,final ValueCallback2<ResourceSearchRespone> callback) {
        // Delivers apiResponse.getResult() whenever the response object exists, without consulting
        // isSuccess, so a server-reported error also reaches onSuccess2 with whatever result it
        // carries. Only a null response takes the failure path, reusing the statistics event name
        // of searchMapResources.
        AsyncTask<Void, Void, ApiResponse<ResourceSearchRespone>> asyncTask = new AsyncTask<Void, Void, ApiResponse<ResourceSearchRespone>>() {

            @Override
            protected ApiResponse<ResourceSearchRespone> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;

                return api.searchResourcesPage(type, pageIndex, key, pageSize);
            }

            @Override
            protected void onPostExecute(ApiResponse<ResourceSearchRespone> apiResponse) {
                if (callback != null && callback.isCancelled()) return;

                if (callback != null && apiResponse != null) {
                    //回调结果
                    callback.onSuccess2(apiResponse.getResult());
                }else{
                    StatisticsUtil.onEvent(context, "mcresourcesapi_error/getMcResSearchByCondition", null);
                    if (callback != null)
                        callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     *获取是否可以下载此资源
     *
     * @param id 要下载的图/皮肤的  ID
     *
     */
    @Override
    public void preDownloadCheck(final long id, final boolean isEmpty,final ValueCallback2<ApiResponse<Map<String,String>>> callback) {
        // Sends id, isEmpty and the stored cookies to downloadResource and hands back the whole
        // ApiResponse with its string map. isSuccess is not checked here, so whether the download
        // may proceed has to be read from that response by the caller; only a null response logs
        // an event and fails.
        AsyncTask<Void, Void, ApiResponse<Map<String, String>>> asyncTask = new AsyncTask<Void, Void, ApiResponse<Map<String, String>>>() {

            @Override
            protected ApiResponse<Map<String, String>> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;

                return api.downloadResource(id, isEmpty, getCookies());
            }

            @Override
            protected void onPostExecute(ApiResponse<Map<String, String>> apiResponse) {
                if (callback != null && callback.isCancelled()) return;

                if (callback != null && apiResponse != null) {

                    //回调结果
                    callback.onSuccess2(apiResponse);

                } else {
                    StatisticsUtil.onEvent(context, "mcresourcesapi_error/preDownloadCheck", null);
                    if (callback != null)
                        callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * 获取精品地图资源列表
     *
     * @param version
     * @param page
     * @param callback 固定{@link ValueCallback2}顶级接口数据
     */
    @Override
    public void getRecommendedResources(final int version, final int page,final ValueCallback2<MapReflashResource> callback){
        // Also times the request: startTime belongs to this task instance, written on the worker
        // thread and read on the main thread, so each call measures only its own request. The
        // elapsed time is reported before the result is examined, so failed requests are timed as
        // well.
        AsyncTask<Void, Void, MapReflashResource> asyncTask = new AsyncTask<Void, Void, MapReflashResource>() {
            long startTime = 0;
            @Override
            protected MapReflashResource doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                // Taken immediately before the API call, so the span includes the request and the
                // hop back to the main thread: set at 1000 and read at 1350, it reports 350 ms.
                startTime = System.currentTimeMillis();
                return api.getEditorRecommend(version, page, getCookies());
            }

            @Override
            protected void onPostExecute(MapReflashResource mapReflashResource) {
                if (callback != null && callback.isCancelled()) return;
                //上报时间使用
                TimeEscapeReporter.reportTimeEscape(context, "dev_res_map_jingpin_time_escape", System.currentTimeMillis() - startTime);
                if (callback != null && mapReflashResource!=null){
                    callback.onSuccess2(mapReflashResource);
                }else{
                    StatisticsUtil.onEvent(context, "mcresourcesapi_error/getResourceRecommendV2", null);
                    if (callback != null)
                        callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else {
            // Reported only on the executor branch, just before the task is queued; on API levels
            // below 11 nothing is recorded under this key.
            TimeEscapeReporter.reportTimeEscapeNoop(context, "dev_res_map_jingpin_thread_num");
            asyncTask.executeOnExecutor(executor);
        }
    }

    /**
     * 最新更新的拓展包资源列表
     *
     * @param versionId 资源的版本ID
     * @param pager     页数
     * @param callback  回调函数
     */
    @Override
    public void getLatestMapReflashResources(final int versionId, final int pager, final ValueCallback2<MapReflashResourceRespones> callback) {
        // Returns the raw entity: non-null is success, and null becomes NETWORK_ERROR_CODE with no
        // statistics event. The literal 20 goes to getPayResources ahead of pager and versionId
        // and stays the same for every page.
        AsyncTask<Void, Void, MapReflashResourceRespones> asyncTask = new AsyncTask<Void, Void, MapReflashResourceRespones>() {
            @Override
            protected MapReflashResourceRespones doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                // Arguments are reordered relative to this method's parameters: pager comes before
                // versionId, and cookies are last.
                return api.getPayResources(20, pager, versionId, getCookies());
            }

            @Override
            protected void onPostExecute(MapReflashResourceRespones dataList) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && dataList!=null) {
                    callback.onSuccess2(dataList);
                }else if(callback!=null){
                    callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * 获取拓展包资源列表
     *
     * @param versionId 资源的版本ID
     * @param pager     分页号
     * @param callback  回调函数
     */
    @Override
    public void getMapReflashResourcesPage(final int versionId, final int pager, final ValueCallback2<MapReflashResourceRespones> callback) {
        // Same handling as getLatestMapReflashResources but fetched through getExtPackageList,
        // with the same fixed 20 and the same pager-then-versionId order.
        AsyncTask<Void, Void, MapReflashResourceRespones> asyncTask = new AsyncTask<Void, Void, MapReflashResourceRespones>() {
            @Override
            protected MapReflashResourceRespones doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.getExtPackageList(20, pager, versionId, getCookies());
            }

            @Override
            protected void onPostExecute(MapReflashResourceRespones dataList) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && dataList!=null) {
                    callback.onSuccess2(dataList);
                }else if(callback!=null){
                    callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }

    /**
     * 根据资源id获取拓展包资源详情列表
     *
     * @param id 资源ID
     * @param callback  回调函数
     */
    @Override
    public void getExpResourceDetail(final long id, final ValueCallback2<ApiResponse<ExpResourceDetailResult>> callback) {
        // Sends no cookies, only the id. The whole ApiResponse goes to onSuccess2 whenever it is
        // non-null, without checking isSuccess; only a null response logs a statistics event and
        // reaches onFailure with NETWORK_ERROR_CODE.
        AsyncTask<Void, Void, ApiResponse<ExpResourceDetailResult>> asyncTask = new AsyncTask<Void, Void, ApiResponse<ExpResourceDetailResult>>() {
            @Override
            protected ApiResponse<ExpResourceDetailResult> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) return null;
                return api.getExtPackageDetail(id);
            }

            @Override
            protected void onPostExecute(ApiResponse<ExpResourceDetailResult> dataList) {
                if (callback != null && callback.isCancelled()) return;
                if (callback != null && dataList !=null)
                    callback.onSuccess2(dataList);
                else {
                    StatisticsUtil.onEvent(context, "mcresourcesapi_error/getMcExtPkgDetail", null);
                    if (callback != null)
                        callback.onFailure(NETWORK_ERROR_CODE, "连接服务器失败");
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(executor);
    }


}
