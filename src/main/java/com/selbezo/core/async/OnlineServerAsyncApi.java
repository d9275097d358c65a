/*
 * Fetches online server data (the server list, a single server, a tag list, a game list and raw
 * text for an id) in background tasks and returns the results to the caller's callback on the main
 * thread. Each method wraps one McOnlineApi call in an AsyncTask and checks the callback's
 * cancellation before the request and again before delivery. On API level 11 and above, all
 * instances share one static executor. Results come in two shapes: most calls return an
 * ApiResponse that is split into success and failure, while the tag and game lists return the
 * entity directly.
 */
package com.selbezo.core.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.OnlineServerService;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.McOnlineServerEntity;
import com.selbezo.model.entity.McOnlineServerEntityRespone;
import com.selbezo.netapi.McOnlineApi;
import com.selbezo.netapi.impl.McOnlineApiImpl;
import com.selbezo.netapi.response.ApiResponse;

import java.util.concurrent.ExecutorService;

public class OnlineServerAsyncApi implements OnlineServerService {
    /**
     * Static, so every instance queues onto the same executor, obtained once from ExecutorEngine.
     */
    private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();
    /**
     * Created in the constructor and used from background threads by all tasks of this instance.
     */
    private McOnlineApi api;
    private Context context;

    public OnlineServerAsyncApi(Context context) {
        this.context = context;
        api = new McOnlineApiImpl();
    }

    /**
     * Loads the server list. On success the unwrapped entity goes to onSuccess2; otherwise the
     * response's code and message go to onFailure.
     */
    @Override
    public void fetchServerList(final ValueCallback2<McOnlineServerEntityRespone> callback) {
        AsyncTask<Void, Void, ApiResponse<McOnlineServerEntityRespone>> task = new AsyncTask<Void, Void, ApiResponse<McOnlineServerEntityRespone>>() {

            @Override
            protected ApiResponse<McOnlineServerEntityRespone> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.fetchServerList();
            }

            @Override
            protected void onPostExecute(ApiResponse<McOnlineServerEntityRespone> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                // A null result, whether from the early cancellation return or from the API,
                // triggers neither callback method.
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess2(result.getResult());
                    } else {
                        callback.onFailure(result.getCode(), result.getMsg());
                    }
                }
            }
        };
        // API levels below 11 lack executeOnExecutor, so those devices use plain execute() with
        // the platform's default scheduling.
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Loads one server by id through the same ApiResponse flow as fetchServerList.
     */
    @Override
    public void fetchServer(final String id, final ValueCallback2<McOnlineServerEntity> callback) {
        AsyncTask<Void, Void, ApiResponse<McOnlineServerEntity>> task = new AsyncTask<Void, Void, ApiResponse<McOnlineServerEntity>>() {

            @Override
            protected ApiResponse<McOnlineServerEntity> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.fetchServer(id);
            }

            @Override
            protected void onPostExecute(ApiResponse<McOnlineServerEntity> result) {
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
     * The API here returns the entity itself rather than an ApiResponse, so there is no success
     * flag to check. Any non-null result goes to onSuccess2, this method never calls onFailure,
     * and a null result gets no callback at all.
     */
    @Override
    public void fetchTagList(final ValueCallback2<McOnlineServerEntityRespone> callback) {
        AsyncTask<Void, Void, McOnlineServerEntityRespone> task = new AsyncTask<Void, Void, McOnlineServerEntityRespone>() {

            @Override
            protected McOnlineServerEntityRespone doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.fetchTagList();
            }

            @Override
            protected void onPostExecute(McOnlineServerEntityRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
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
     * Returns the raw text for an id as a String payload; the response's success flag decides
     * between onSuccess2 and onFailure.
     */
    @Override
    public void fetchRawText(final String id, final ValueCallback2<String> callback) {
        AsyncTask<Void, Void, ApiResponse<String>> task = new AsyncTask<Void, Void, ApiResponse<String>>() {
            @Override
            protected ApiResponse<String> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.fetchRawText(id);
            }

            @Override
            protected void onPostExecute(ApiResponse<String> result) {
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
     * Has the same direct-entity shape as fetchTagList: a non-null result is delivered as a
     * success, and this method never calls onFailure.
     */
    @Override
    public void fetchGameList(final ValueCallback2<McOnlineServerEntityRespone> callback) {
        AsyncTask<Void, Void, McOnlineServerEntityRespone> task = new AsyncTask<Void, Void, McOnlineServerEntityRespone>() {

            @Override
            protected McOnlineServerEntityRespone doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.fetchGameList();
            }

            @Override
            protected void onPostExecute(McOnlineServerEntityRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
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
