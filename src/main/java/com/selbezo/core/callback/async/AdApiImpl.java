/*
 * Turns the ad client's direct-return calls into callback-style requests. Each of the five load
 * methods builds an AsyncTask that calls one client method on a background thread. Back on the
 * main thread, the task routes the response to onSuccess or onFailure. All instances share one
 * static executor taken from ExecutorEngine. The caller's ApiCallback is polled for cancellation
 * both before the request and before delivery, and nothing is delivered when the response is null.
 */
package com.selbezo.core.callback.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.AdApi;
import com.selbezo.core.callback.ApiCallback;
import com.selbezo.model.result.AdResult;
import com.selbezo.model.result.AppWallRelust;
import com.selbezo.netapi.response.ApiResponse;

import java.util.concurrent.ExecutorService;

/**
 * 广告接口异步实现
 */
public class AdApiImpl implements AdApi {

    /**
     * Static, so every instance and every request queue on the same ExecutorEngine executor; it is
     * fetched once, when the class loads.
     */
    private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();
    private Context context;
    /**
     * Fully qualified because it shares the simple name AdApiImpl with this class; each instance
     * builds its own client in the constructor.
     */
    private com.selbezo.netapi.impl.AdApiImpl client;

    public AdApiImpl(Context context){
        this.context =context;
        client=new com.selbezo.netapi.impl.AdApiImpl();
    }

    /**
     * AsyncTask's threading rules require this and the other load methods to be called on the main
     * thread. doInBackground runs on a worker, and onPostExecute runs back on the main thread.
     */
    @Override
    public void loadAdPage(final int pageSize, final int width, final ApiCallback<AdResult> callback) {
        AsyncTask<Void, Void, ApiResponse<AdResult>> task = new AsyncTask<Void, Void, ApiResponse<AdResult>>() {

            @Override
            protected ApiResponse<AdResult> doInBackground(Void... voids) {
                // Skips the network call when the caller has already cancelled, so a null result
                // reaches onPostExecute, which then delivers nothing. isCancelled is therefore
                // called from a worker thread here and from the main thread below.
                if(callback !=null && callback.isCancelled()){
                    return null;
                }
                return client.fetchRandomAd(pageSize,width);
            }

            @Override
            protected void onPostExecute(ApiResponse<AdResult> adResultApiResponse) {
                // Checked again because the caller may cancel while the request is running.
                // Without this check, a cancelled caller would still get onSuccess or onFailure.
                if(callback !=null && callback.isCancelled()){
                    return;
                }
                // A null callback still lets the request run but drops its result. A null
                // response, whether from an early cancel or returned by the client, triggers
                // neither callback, so the caller hears nothing.
                if(callback !=null && adResultApiResponse !=null){
                    // isSuccess picks the branch; on failure only the response's code and message
                    // are passed on, not the response itself.
                    if(adResultApiResponse.isSuccess()){
                        callback.onSuccess(adResultApiResponse);
                    }else{
                        callback.onFailure(adResultApiResponse.getCode(),adResultApiResponse.getMsg());
                    }
                }
            }
        };
        // executeOnExecutor exists only from API 11, so older devices fall back to execute() and
        // AsyncTask's own executor. From 11 on, tasks run on the shared pool instead of
        // AsyncTask's default.
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Same pattern as loadAdPage, with an extra type argument forwarded to fetchAppWallList and an
     * AppWallRelust payload.
     */
    @Override
    public void loadAppWall(final int pageSize, final int width, final int type, final ApiCallback<AppWallRelust> callback) {
        AsyncTask<Void, Void, ApiResponse<AppWallRelust>> task = new AsyncTask<Void, Void, ApiResponse<AppWallRelust>>() {

            @Override
            protected ApiResponse<AppWallRelust> doInBackground(Void... voids) {
                if(callback !=null && callback.isCancelled()){
                    return null;
                }
                return client.fetchAppWallList(pageSize, width, type);
            }

            @Override
            protected void onPostExecute(ApiResponse<AppWallRelust> adResultApiResponse) {
                if(callback !=null && callback.isCancelled()){
                    return;
                }
                if(callback !=null && adResultApiResponse !=null){
                    if(adResultApiResponse.isSuccess()){
                        callback.onSuccess(adResultApiResponse);
                    }else{
                        callback.onFailure(adResultApiResponse.getCode(),adResultApiResponse.getMsg());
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
     * Same pattern, with a single width argument sent to fetchCommunityAd.
     */
    @Override
    public void loadAd(final int width, final ApiCallback<AdResult> callback) {

        AsyncTask<Void, Void, ApiResponse<AdResult>> task = new AsyncTask<Void, Void, ApiResponse<AdResult>>() {

            @Override
            protected ApiResponse<AdResult> doInBackground(Void... voids) {
                if(callback !=null && callback.isCancelled()){
                    return null;
                }
                return client.fetchCommunityAd(width);
            }

            @Override
            protected void onPostExecute(ApiResponse<AdResult> adResultApiResponse) {
                if(callback !=null && callback.isCancelled()){
                    return;
                }
                if(callback !=null && adResultApiResponse !=null){
                    if(adResultApiResponse.isSuccess()){
                        callback.onSuccess(adResultApiResponse);
                    }else{
                        callback.onFailure(adResultApiResponse.getCode(),adResultApiResponse.getMsg());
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
     * Same pattern; type and lastId are forwarded in that order to fetchRandomAdPaged.
     */
    @Override
    public void loadAdDetail(final int type, final int lastId, final ApiCallback<AdResult> callback) {
        AsyncTask<Void, Void, ApiResponse<AdResult>> task = new AsyncTask<Void, Void, ApiResponse<AdResult>>() {

            @Override
            protected ApiResponse<AdResult> doInBackground(Void... voids) {
                if(callback !=null && callback.isCancelled()){
                    return null;
                }
                return client.fetchRandomAdPaged(type, lastId);
            }

            @Override
            protected void onPostExecute(ApiResponse<AdResult> adResultApiResponse) {
                if(callback !=null && callback.isCancelled()){
                    return;
                }
                if(callback !=null && adResultApiResponse !=null){
                    if(adResultApiResponse.isSuccess()){
                        callback.onSuccess(adResultApiResponse);
                    }else{
                        callback.onFailure(adResultApiResponse.getCode(),adResultApiResponse.getMsg());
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
     * Same pattern; pageSize and type are forwarded to fetchRandomAdNew.
     */
    @Override
    public void loadAdSummary(final int pageSize, final int type, final ApiCallback<AdResult> callback) {
        AsyncTask<Void, Void, ApiResponse<AdResult>> task = new AsyncTask<Void, Void, ApiResponse<AdResult>>() {

            @Override
            protected ApiResponse<AdResult> doInBackground(Void... voids) {
                if(callback !=null && callback.isCancelled()){
                    return null;
                }
                return client.fetchRandomAdNew(pageSize, type);
            }

            @Override
            protected void onPostExecute(ApiResponse<AdResult> adResultApiResponse) {
                if(callback !=null && callback.isCancelled()){
                    return;
                }
                if(callback !=null && adResultApiResponse !=null){
                    if(adResultApiResponse.isSuccess()){
                        callback.onSuccess(adResultApiResponse);
                    }else{
                        callback.onFailure(adResultApiResponse.getCode(),adResultApiResponse.getMsg());
                    }
                }
            }
        };
        // As in every load method, the version check decides only which executor runs the task,
        // not what the task does.
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }


}
