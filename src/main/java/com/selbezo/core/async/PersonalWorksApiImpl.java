/*
 * Runs each personal-works request of the PersonalWorksApi interface off the main thread by
 * wrapping the matching call on a network-layer client in a one-shot AsyncTask. Every method
 * follows the same two steps. On a worker thread, it skips the call if the callback is already
 * cancelled; otherwise it reads the stored cookie map and passes it, with the arguments, to the
 * network layer. On the main thread, it checks cancellation again and routes the ApiResponse to
 * onSuccess2 or onFailure. The fetch methods stay silent on a null response, while delete,
 * download-record and report turn it into a 502 failure.
 */
package com.selbezo.core.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.PersonalWorksApi;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.personalworkspace.PersonalWorksListResult;
import com.selbezo.model.entity.personalworkspace.PersonalWorksResult;
import com.selbezo.netapi.response.ApiResponse;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * PersonalWorksApiImpl
 * 个人作品管理接口实现
 */
public class PersonalWorksApiImpl implements PersonalWorksApi {

    /**
     * Obtained once when the class loads and shared by all instances. Tasks started on API level
     * 11 and above run on this executor.
     */
    private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();
    /**
     * Used only to open the cookie preferences file in getCookies, which each task calls from its
     * background step.
     */
    private Context context;

    //cookie相关
    private final String cookieName = "user_cookie";

    /**
     * Network-layer client with the same simple name as the interface this class implements, hence
     * the fully qualified type. Every request method calls it synchronously inside doInBackground.
     */
    private com.selbezo.netapi.PersonalWorksApi netApi;


    /**
     * Creates one network client per instance and keeps the context for the lifetime of this
     * object.
     */
    public PersonalWorksApiImpl(Context context) {
        this.context = context;
        netApi = new com.selbezo.netapi.impl.PersonalWorksApiImpl();
    }

    /**
     * Returns every entry of the "user_cookie" preferences file as a name-to-value map, which each
     * request hands to the network layer unchanged. An empty file yields an empty map. The map is
     * typed with String values, so entries are expected to be written as strings.
     */
    public Map<String, String> getCookies() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(cookieName, Context.MODE_PRIVATE);
        return sharedPreferences == null ? null : (Map<String, String>) sharedPreferences.getAll();
    }


    /**
     * Fetches one page of the works of user uid, filtered by workType. A null response, or a
     * callback cancelled by delivery time, produces no callback at all, so a caller waiting for a
     * reply gets neither onSuccess2 nor onFailure in those cases.
     */
    @Override
    public void getPersonalWorksPage(final long uid, final int size, final int page, final int workType, final ValueCallback2<PersonalWorksListResult> callback) {
        AsyncTask<Void, Void, ApiResponse<PersonalWorksListResult>> task = new AsyncTask<Void, Void, ApiResponse<PersonalWorksListResult>>() {

            @Override
            protected ApiResponse<PersonalWorksListResult> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<PersonalWorksListResult> result) {
                deliver(result);
            }

            // Runs on the worker thread. Returning null when already cancelled skips the network
            // call, and deliver then returns early on the same cancelled flag.
            protected ApiResponse<PersonalWorksListResult> request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.getUserWorksList(getCookies(),uid,size,page,workType);
            }

            // Runs on the main thread via onPostExecute, so callbacks may touch UI. Cancellation
            // is checked again because the callback can be cancelled while the request is in
            // flight; a late result is then dropped.
            protected void deliver(ApiResponse<PersonalWorksListResult> result) {
                if (callback != null && callback.isCancelled())
                    return;
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess2(result.getResult());
                    } else {
                        callback.onFailure(result.getCode(), result.getMsg());
                    }
                }
            }
        };
        // executeOnExecutor exists only from API level 11. Older devices fall back to execute(),
        // which uses the platform's default AsyncTask executor instead of the shared one.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }

    }

    /**
     * Same flow as getPersonalWorksPage, but no uid is passed, so only the cookie map and the
     * size, page and workType arguments reach getMyWorksList.
     */
    @Override
    public void getPersonalWorksList(final int size, final int page, final int workType, final ValueCallback2<PersonalWorksListResult> callback) {
        AsyncTask<Void, Void, ApiResponse<PersonalWorksListResult>> task = new AsyncTask<Void, Void, ApiResponse<PersonalWorksListResult>>() {

            @Override
            protected ApiResponse<PersonalWorksListResult> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<PersonalWorksListResult> result) {
                deliver(result);
            }

            protected ApiResponse<PersonalWorksListResult> request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.getMyWorksList(getCookies(),size,page,workType);
            }

            protected void deliver(ApiResponse<PersonalWorksListResult> result) {
                if (callback != null && callback.isCancelled())
                    return;
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess2(result.getResult());
                    } else {
                        callback.onFailure(result.getCode(), result.getMsg());
                    }
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Loads one work by workId together with uid. On success it delivers the unwrapped
     * PersonalWorksResult; like the list methods, it delivers nothing when the response is null.
     */
    @Override
    public void getPersonalWorkDetail(final long workId, final long uid,final ValueCallback2<PersonalWorksResult> callback) {
        AsyncTask<Void, Void, ApiResponse<PersonalWorksResult>> task = new AsyncTask<Void, Void, ApiResponse<PersonalWorksResult>>() {

            @Override
            protected ApiResponse<PersonalWorksResult> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<PersonalWorksResult> result) {
                deliver(result);
            }

            protected ApiResponse<PersonalWorksResult> request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.getWorksDetail(getCookies(),workId,uid);
            }

            protected void deliver(ApiResponse<PersonalWorksResult> result) {
                if (callback != null && callback.isCancelled())
                    return;
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess2(result.getResult());
                    } else {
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
     * Unlike the fetch methods, success passes the whole ApiResponse rather than getResult(). A
     * null response that reaches delivery while the callback is not cancelled becomes
     * onFailure(502) with a fixed connection-failure message.
     */
    @Override
    public void deletePersonalWork(final long workid, final ValueCallback2<ApiResponse>callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                deliver(result);
            }

            protected ApiResponse request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.deleteWorks(getCookies(), workid);
            }

            protected void deliver(ApiResponse result) {
                if (callback != null && callback.isCancelled())
                    return;
                // For example, if the network layer returns null and the callback is live,
                // onFailure(502, ...) is called. If it returns a response whose isSuccess() is
                // false, that response's own code and message are forwarded.
                if (callback != null) {
                    if(result==null){
                        callback.onFailure(502, "连接服务器失败");
                    }else {
                        if (result.isSuccess()) {
                            callback.onSuccess2(result);
                        } else {
                            callback.onFailure(result.getCode(), result.getMsg());
                        }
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
     * Records a download of workId through the network layer's downloadMedal call. Result handling
     * matches deletePersonalWork, including the 502 failure for a null response.
     */
    @Override
    public void addDownloadRecord(final long workId, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                deliver(result);
            }

            protected ApiResponse request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.downloadMedal(getCookies(),workId);
            }

            protected void deliver(ApiResponse result) {
                if (callback != null && callback.isCancelled())
                    return;
                if (callback != null) {
                    if (result == null) {
                        callback.onFailure(502, "连接服务器失败");
                    } else {
                        if (result.isSuccess()) {
                            callback.onSuccess2(result);
                        } else {
                            callback.onFailure(result.getCode(), result.getMsg());
                        }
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
     * Submits a report on workId, passing title, reason and opr through unchanged. Results are
     * handled as in deletePersonalWork.
     */
    @Override
    public void reportPersonalWork(final long workId,final String title,final String reason, final int opr, final ValueCallback2<ApiResponse>callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                deliver(result);
            }

            protected ApiResponse request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.reportWorks(getCookies(),workId,title,reason,opr);
            }

            protected void deliver(ApiResponse result) {
                if (callback != null && callback.isCancelled())
                    return;
                if (callback != null) {
                    if(result==null){
                        callback.onFailure(502, "连接服务器失败");
                    }else {
                        if (result.isSuccess()) {
                            callback.onSuccess2(result);
                        } else {
                            callback.onFailure(result.getCode(), result.getMsg());
                        }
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
