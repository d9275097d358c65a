/*
 * Runs favorite-related requests (submit, cancel, check, list query and article query) off the
 * main thread and delivers their results to the caller's callback. Each public method wraps one
 * call on the per-instance FavoriteApi in a new AsyncTask. Its doInBackground performs the
 * blocking request, and its onPostExecute inspects the ApiResponse on the main thread and routes
 * it to a success or failure callback. A callback that reports cancellation either skips the
 * request or drops its result. On API level 11 and above, tasks from every instance run on one
 * static executor.
 */
package com.selbezo.core.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.FavoriteService;
import com.selbezo.core.callback.ResponseCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.result.FavoriteArticalResult;
import com.selbezo.model.result.FavoriteResResult;
import com.selbezo.netapi.FavoriteApi;
import com.selbezo.netapi.impl.FavoriteApiImpl;
import com.selbezo.netapi.response.ApiResponse;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * "收藏"的异步服务
 *
 */
public class FavoriteAsyncApi implements FavoriteService {
    private Context context;
    /**
     * Static, so every instance of this class queues its tasks on the same executor, which is
     * taken from ExecutorEngine once when the class loads.
     */
    private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();
    /**
     * Created once in the constructor and then called from background threads by every task this
     * instance starts.
     */
    private FavoriteApi api;

    public FavoriteAsyncApi(Context context) {
        this.context = context;
        this.api = new FavoriteApiImpl();
    }

    /**
     * Sends a favorite submission with the given identifiers and tag code. It returns immediately,
     * and the callback fires later on the main thread: onSuccess2 receives the JSONObject payload
     * on success, and onFailure receives the response code and message otherwise.
     */
    @Override
    public void submitFavorite(final Map<String, ?> params, final String projectId, final long buttonId,
            final String actionId, final String status, final String tagCode,
            final ValueCallback2<JSONObject> callback) {
        AsyncTask<Void, Void, ApiResponse<JSONObject>> task = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {

            @Override
            protected ApiResponse<JSONObject> doInBackground(Void... voids) {
                // Checked before the network call so that a caller who cancelled between
                // scheduling and execution costs no request; returning null makes onPostExecute
                // call nothing.
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.submitFavorite(params, projectId, buttonId, actionId, status, tagCode);
            }

            @Override
            protected void onPostExecute(ApiResponse<JSONObject> result) {
                // Checked again on the main thread because the caller may have cancelled while the
                // request was in flight; the result is then discarded without touching the
                // callback.
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                // A null result, whether from the early cancellation return or from the API
                // itself, produces no callback at all, so callers cannot count on exactly one of
                // onSuccess2 or onFailure firing.
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess2(result.getResult());
                    } else {
                        callback.onFailure(result.getCode(), result.getMsg());
                    }
                }
            }
        };
        // executeOnExecutor exists only from API level 11; below that, execute() uses the
        // platform's default AsyncTask scheduling instead of the shared executor.
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Follows the same flow as submitFavorite but takes no tag code and calls the API's cancel
     * operation; the JSONObject payload or the error code and message reach the callback.
     */
    @Override
    public void cancelFavorite(final Map<String, ?> params, final String projectId, final long buttonId,
            final String actionId, final String status,
            final ValueCallback2<JSONObject> callback) {
        AsyncTask<Void, Void, ApiResponse<JSONObject>> task = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {

            @Override
            protected ApiResponse<JSONObject> doInBackground(Void... voids) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.cancelFavorite(params, projectId, buttonId, actionId, status);
            }

            @Override
            protected void onPostExecute(ApiResponse<JSONObject> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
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
     * Queries favorite state for the given identifiers through the same task pattern; this method
     * only forwards the returned JSONObject and does not read it.
     */
    @Override
    public void checkFavorite(final Map<String, ?> params, final String projectId, final long buttonId,
            final String actionId, final String status,
            final ValueCallback2<JSONObject> callback) {
        AsyncTask<Void, Void, ApiResponse<JSONObject>> task = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {

            @Override
            protected ApiResponse<JSONObject> doInBackground(Void... voids) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.checkFavorite(params, projectId, buttonId, actionId, status);
            }

            @Override
            protected void onPostExecute(ApiResponse<JSONObject> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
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
     * Fetches one page of favorite resources. Unlike the JSONObject methods, a successful response
     * is passed whole to onSuccess, so the callback gets the ApiResponse wrapper rather than only
     * its result.
     */
    @Override
    public void queryFavoriteList(final String tagCode,
            final int pageId, final String actionId, final String status, final long sessionId,
            final ResponseCallback<FavoriteResResult> callback) {

        AsyncTask<Void, Void, ApiResponse<FavoriteResResult>> task = new AsyncTask<Void, Void, ApiResponse<FavoriteResResult>>() {

            @Override
            protected ApiResponse<FavoriteResResult> doInBackground(
                    Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.queryFavoriteList(tagCode, pageId, actionId, status, sessionId);
            }

            @Override
            protected void onPostExecute(ApiResponse<FavoriteResResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess(result);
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
     * Fetches one page of favorited articles. It takes no status argument and, like
     * queryFavoriteList, hands the whole ApiResponse to onSuccess.
     */
    @Override
    public void queryFavoriteArticles(final String tagCode,
            final int pageId, final String actionId, final long sessionId,
            final ResponseCallback<FavoriteArticalResult> callback) {

        AsyncTask<Void, Void, ApiResponse<FavoriteArticalResult>> task = new AsyncTask<Void, Void, ApiResponse<FavoriteArticalResult>>() {

            @Override
            protected ApiResponse<FavoriteArticalResult> doInBackground(
                    Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.queryFavoriteArticles(tagCode, pageId, actionId, sessionId);
            }

            @Override
            protected void onPostExecute(ApiResponse<FavoriteArticalResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess(result);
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
}
