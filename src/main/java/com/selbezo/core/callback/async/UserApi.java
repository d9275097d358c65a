/*
 * Wraps user, relation, sign-in, medal, settings and login requests in AsyncTasks:
 * requestInBackground usually calls apiService on a worker thread, and deliverResult reports to a
 * ValueCallback2 on the main thread. Most requests send every cookie returned by loadCookies. Here
 * only loginWithType writes cookies back, through saveCookie, into the private preferences file
 * cookiePrefsName. Each task re-checks callback.isCancelled() before delivery, so a cancelled
 * callback hears nothing. A null response usually becomes onFailure(502, ...), some methods
 * forward the server's code and message, and a few pass null to onSuccess2. Tasks run on one
 * static executor shared by all instances.
 */
package com.selbezo.core.callback.async;

import com.selbezo.netapi.http.HttpEngine;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.FirstEnterAppResult;
import com.selbezo.model.entity.LocalRes2onlineRespone;
import com.selbezo.model.entity.MyCommentResponse;
import com.selbezo.model.entity.ReviewStatusResult;
import com.selbezo.model.entity.UserRelaCount;
import com.selbezo.model.entity.UserRelativeResult;
import com.selbezo.model.entity.UserResult;
import com.selbezo.model.entity.UserSettings;
import com.selbezo.model.entity.UserSettingsResult;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.entity.loginentity.LoginRespone;
import com.selbezo.model.entity.loginentity.SelbeZoTokenResult;
import com.selbezo.model.entity.loginentity.MedalDetailsResult;
import com.selbezo.model.entity.loginentity.MedalListResult;
import com.selbezo.model.entity.loginentity.UserGradeDetailResult;
import com.selbezo.model.entity.loginentity.UserInfoList;
import com.selbezo.model.entity.loginentity.UserMedalResult;
import com.selbezo.model.entity.loginentity.UserSimple;
import com.selbezo.model.entity.loginentity.UserWorkCountRespone;
import com.selbezo.model.entity.loginentity.WXRespone;
import com.selbezo.model.entity.sign.MySignRankRespone;
import com.selbezo.model.entity.sign.SignActivityResult;
import com.selbezo.model.entity.sign.SignHistoryRespone;
import com.selbezo.model.entity.sign.SignHistoryResult;
import com.selbezo.model.entity.sign.SignLuckyResult;
import com.selbezo.model.entity.sign.SignRankRespone;
import com.selbezo.model.result.UserDownloadResult;
import com.selbezo.netapi.ApiService2;
import com.selbezo.netapi.impl.UserApiImpl;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.StatisticsUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Implements the interface com.selbezo.core.callback.UserApi, written out in full because this
 * class has the same simple name. Every interface method here except fetchLocalToOnline returns at
 * once and answers later through its callback.
 */
public class UserApi implements com.selbezo.core.callback.UserApi {
    /**
     * Name of the SharedPreferences file, opened in MODE_PRIVATE, that holds one string entry per
     * cookie name. saveCookie writes single entries and loadCookies reads the whole file, so both
     * must keep using this same name.
     */
    private final String cookiePrefsName = "user_cookie";
    /**
     * Set once in the constructor to a UserApiImpl. The tasks call it from worker threads, while
     * fetchLocalToOnline calls it on the caller's own thread.
     */
    private ApiService2 apiService;
    /**
     * Used to open the cookie file and as the first argument of every StatisticsUtil.reportError
     * call. It is held for as long as this object lives.
     */
    private Context context;
    /**
     * Static and initialized when the class loads, so every UserApi instance queues its tasks on
     * the same ExecutorEngine executor. How many tasks run at once depends on that executor.
     */
    private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();

    /**
     * Stores the context without checking it. loadCookies and saveCookie call getSharedPreferences
     * on it, so a null context fails at the first request that reads cookies.
     */
    public UserApi(Context context) {
        this.context = context;
        apiService = new UserApiImpl();
    }

    /**
     * Sends userId with the stored cookies to apiService.checkCanMsg and passes the untyped
     * ApiResponse to onSuccess2 without looking at its code or success flag. A refusal from the
     * server therefore still arrives as onSuccess2; only a null response becomes onFailure(502,
     * ...).
     */
    @Override
    public void fetchUserStatus(final long userId, final ValueCallback2<ApiResponse> callback) {
        // Void input, no progress, ApiResponse output. doInBackground runs on a worker thread and
        // onPostExecute on the main thread, so the callback is invoked on the main thread.
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // doInBackground only forwards to requestInBackground, and onPostExecute only to
                // deliverResult, so each task's request and delivery logic sit in these two
                // helpers.
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                deliverResult(result);
            }

            // Returning null for an already cancelled callback skips the network call. The null is
            // not reported as 502, because deliverResult checks the same cancelled flag first.
            protected ApiResponse requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                // loadCookies runs here, on the worker thread when the task starts, so cookies
                // saved between this method's call and the task's start are included.
                return apiService.checkCanMsg(loadCookies(), userId);
            }

            // The second cancellation check covers a callback cancelled while the request was
            // running. Without it, that callback would still get onSuccess2 or onFailure.
            protected void deliverResult(ApiResponse result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                // With a null callback the request still runs but its result is dropped. With a
                // callback, a non-null result goes to onSuccess2 whatever it contains.
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    // The code 502 and the constant text are chosen here, not read from any
                    // response, so every null from apiService produces this same pair.
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        // executeOnExecutor exists only from API level 11 (HONEYCOMB), so older devices fall back
        // to execute(). On newer ones the shared executor replaces AsyncTask's default serial
        // queue, so this task need not wait behind unrelated AsyncTasks.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Same flow as fetchUserStatus, but with apiService.checkCanAttend(cookies, userId). The
     * ApiResponse reaches onSuccess2 unchecked, and null becomes onFailure(502, ...).
     */
    @Override
    public void fetchUserCounter(final long userId, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                deliverResult(result);
            }

            protected ApiResponse requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                // userId is the only argument besides the cookie map; the task captures it as a
                // final value when fetchUserCounter is called.
                return apiService.checkCanAttend(loadCookies(), userId);
            }

            protected void deliverResult(ApiResponse result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends type, userId and extra with the stored cookies to apiService.updateExtInfo, and passes
     * any non-null LoginRespone to onSuccess2 unchecked. A null one is first reported under
     * userapi_error/updateExtInfo, then turned into onFailure(502, ...).
     */
    @Override
    public void loginWithToken(final int type, final long userId, final String extra, final ValueCallback2<LoginRespone> callback) {
        AsyncTask<Void, Void, LoginRespone> task = new AsyncTask<Void, Void, LoginRespone>() {

            @Override
            protected LoginRespone doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(LoginRespone result) {
                deliverResult(result);
            }

            protected LoginRespone requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.updateExtInfo(loadCookies(), type, userId, extra);
            }

            protected void deliverResult(LoginRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    // The report is sent before onFailure, so it is recorded even if the callback
                    // throws. It carries no detail beyond its tag.
                    StatisticsUtil.reportError(context,"userapi_error/updateExtInfo",null);
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends type and userId with the stored cookies to apiService.addUserRela. It passes any
     * non-null ApiResponse to onSuccess2 and maps null to onFailure(502, ...), so the caller must
     * inspect the response to learn whether the server accepted it.
     */
    @Override
    public void fetchApiResult(final int type, final long userId, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                deliverResult(result);
            }

            protected ApiResponse requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.addUserRela(loadCookies(), type, userId);
            }

            protected void deliverResult(ApiResponse result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Requests the counts for userId from apiService.getUserRelaCount. The callback receives the
     * typed ApiResponse<UserRelaCount> wrapper, not the unwrapped counts, so it reads the success
     * flag and result itself.
     */
    @Override
    public void fetchUserRelaCount(final long userId, final ValueCallback2<ApiResponse<UserRelaCount>> callback) {
        AsyncTask<Void, Void, ApiResponse<UserRelaCount>> task = new AsyncTask<Void, Void, ApiResponse<UserRelaCount>>() {

            @Override
            protected ApiResponse<UserRelaCount> doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<UserRelaCount> result) {
                deliverResult(result);
            }

            protected ApiResponse<UserRelaCount> requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.getUserRelaCount(loadCookies(), userId);
            }

            protected void deliverResult(ApiResponse<UserRelaCount> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Takes the same arguments as fetchApiResult but calls apiService.cancelUserRela(cookies,
     * type, userId). Non-null results go to onSuccess2 and null goes to onFailure(502, ...).
     */
    @Override
    public void reportUserAction(final int type, final long userId, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                deliverResult(result);
            }

            protected ApiResponse requestInBackground(Void... params) {
                // Same pre-request cancellation check as the other tasks; with a null callback the
                // request is always sent.
                if(callback != null && callback.isCancelled()){
                    return null;
                }
                return apiService.cancelUserRela(loadCookies(), type, userId);
            }

            protected void deliverResult(ApiResponse result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Forwards userId, flag, subUserId and type, in that order after the cookie map, to
     * apiService.getUserRela. The typed ApiResponse<UserResult> is delivered as it comes, and null
     * becomes onFailure(502, ...).
     */
    @Override
    public void fetchUserByFlag(final long userId, final boolean flag, final long subUserId, final int type, final ValueCallback2<ApiResponse<UserResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<UserResult>> task = new AsyncTask<Void, Void, ApiResponse<UserResult>>() {

            @Override
            protected ApiResponse<UserResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<UserResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<UserResult> requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.getUserRela(loadCookies(), userId, flag, subUserId, type);
            }

            protected void deliverResult(ApiResponse<UserResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Calls apiService.getUserRelaBetween with only the cookies and userId. The
     * ApiResponse<UserRelativeResult> goes to onSuccess2 without a success check.
     */
    @Override
    public void fetchUserRelative(final long userId, final ValueCallback2<ApiResponse<UserRelativeResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<UserRelativeResult>> task = new AsyncTask<Void, Void, ApiResponse<UserRelativeResult>>() {

            @Override
            protected ApiResponse<UserRelativeResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<UserRelativeResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<UserRelativeResult> requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.getUserRelaBetween(loadCookies(), userId);
            }

            protected void deliverResult(ApiResponse<UserRelativeResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * userId is an int here, unlike the long used by the other user methods, and is passed with
     * ids and maxSize to apiService.searchUser. ids is a single String handed over unchanged, so
     * any format inside it is for apiService to interpret.
     */
    @Override
    public void fetchUserResult(final int userId, final String ids, final int maxSize, final ValueCallback2<ApiResponse<UserResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<UserResult>> task = new AsyncTask<Void, Void, ApiResponse<UserResult>>() {

            @Override
            protected ApiResponse<UserResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<UserResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<UserResult> requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.searchUser(loadCookies(), userId, ids, maxSize);
            }

            protected void deliverResult(ApiResponse<UserResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Requests apiService.getSignLuckyRecord with only the cookies and delivers the typed wrapper
     * unchecked; null becomes onFailure(502, ...).
     */
    @Override
    public void fetchSignLucky(final ValueCallback2<ApiResponse<SignLuckyResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<SignLuckyResult>> task = new AsyncTask<Void, Void, ApiResponse<SignLuckyResult>>() {

            @Override
            protected ApiResponse<SignLuckyResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<SignLuckyResult> result) {
                deliverResult(result);
            }

            // This request runs without a cancellation check, so it is sent even for a callback
            // cancelled before the task starts. deliverResult still drops the result for such a
            // callback.
            protected ApiResponse<SignLuckyResult> requestInBackground(Void... params) {
                return apiService.getSignLuckyRecord(loadCookies());
            }

            protected void deliverResult(ApiResponse<SignLuckyResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Forwards the caller's params with the cookies to apiService.toSign. Delivery checks the
     * response code, and a null response is reported under userapi_error/signin before
     * onFailure(502, ...).
     */
    @Override
    public void fetchSignHistoryList(final ValueCallback2<SignHistoryRespone> callback, final Object... params) {
        AsyncTask<Void, Void, SignHistoryRespone> task = new AsyncTask<Void, Void, SignHistoryRespone>() {

            // The task's own varargs are named p, so that params inside this class still means the
            // caller's arguments. Naming this one params too would hide them from
            // requestInBackground.
            @Override
            protected SignHistoryRespone doInBackground(Void... p) {
                return requestInBackground(p);
            }

            @Override
            protected void onPostExecute(SignHistoryRespone result) {
                deliverResult(result);
            }

            protected SignHistoryRespone requestInBackground(Void... p) {
                if(callback != null && callback.isCancelled()){
                    return null;
                }
                return apiService.toSign(loadCookies(), params);
            }

            protected void deliverResult(SignHistoryRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    // Only code 200 counts as success. Any other code from the server, e.g. 201 or
                    // 500, goes to onFailure with that code and the server's message, so onFailure
                    // can carry codes other than 502.
                    if(result.getCode() == 200) {
                        callback.onSuccess2(result);
                    }else{
                        callback.onFailure(result.getCode(), result.getMsg());
                    }
                } else if (callback != null) {
                    // Only a null response is reported to StatisticsUtil; a response with a
                    // non-200 code goes to onFailure without a report.
                    StatisticsUtil.reportError(context,"userapi_error/signin",null);
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Calls apiService.getSignHistory with only the cookies. Success is judged by
     * result.isSuccess() rather than by comparing a code, and a failed response forwards its own
     * code and message to onFailure.
     */
    @Override
    public void fetchSignHistoryResult(final ValueCallback2<ApiResponse<SignHistoryResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<SignHistoryResult>> task = new AsyncTask<Void, Void, ApiResponse<SignHistoryResult>>() {

            @Override
            protected ApiResponse<SignHistoryResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<SignHistoryResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<SignHistoryResult> requestInBackground(Void... params) {
                if(callback != null && callback.isCancelled()){
                    return null;
                }
                return apiService.getSignHistory(loadCookies());
            }

            protected void deliverResult(ApiResponse<SignHistoryResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess2(result);
                    } else {
                        callback.onFailure(result.getCode(), result.getMsg());
                    }
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends userId and activityId with the cookies to apiService.getSignActivity and delivers the
     * typed wrapper unchecked; null becomes onFailure(502, ...).
     */
    @Override
    public void fetchSignActivity(final long userId, final long activityId, final ValueCallback2<ApiResponse<SignActivityResult>> callback) {
           AsyncTask<Void, Void, ApiResponse<SignActivityResult>> task = new AsyncTask<Void, Void, ApiResponse<SignActivityResult>>() {

                 @Override
                 protected ApiResponse<SignActivityResult> doInBackground(Void... params) {
                        return requestInBackground(params);
                    }

                 @Override
                 protected void onPostExecute(ApiResponse<SignActivityResult> result) {
                        deliverResult(result);
                    }

                 protected ApiResponse<SignActivityResult> requestInBackground(Void... params) {
                        if (callback != null && callback.isCancelled()) {
                               return null;
                         }
                        return apiService.getSignActivity(loadCookies(), userId, activityId);
                    }

                 protected void deliverResult(ApiResponse<SignActivityResult> result) {
                        if (callback != null && callback.isCancelled()) {
                               return;
                         }
                        if (callback != null && result != null) {
                               callback.onSuccess2(result);
                         } else if (callback != null) {
                               callback.onFailure(502, "连接服务器失败");
                         }
                    }
            };
           if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                 task.execute();
             } else {
                 task.executeOnExecutor(executor);
             }
    }

    /**
     * Calls apiService.reSign, whose argument order puts userId before the cookie map, with size
     * passed through as a String. Code 200 means success, as in fetchSignHistoryList, but a null
     * result is not reported to StatisticsUtil here.
     */
    @Override
    public void fetchSignHistory(final long userId, final ValueCallback2<SignHistoryRespone> callback, final String size) {
        AsyncTask<Void, Void, SignHistoryRespone> task = new AsyncTask<Void, Void, SignHistoryRespone>() {

            @Override
            protected SignHistoryRespone doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(SignHistoryRespone result) {
                deliverResult(result);
            }

            protected SignHistoryRespone requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.reSign(userId, loadCookies(), size);
            }

            protected void deliverResult(SignHistoryRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    // For example, a response with code 200 goes to onSuccess2, while one with
                    // code 403 goes to onFailure(403, msg) with the server's own message.
                    if(result.getCode() == 200) {
                        callback.onSuccess2(result);
                    }else{
                        callback.onFailure(result.getCode(), result.getMsg());
                    }
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Passes type with the cookies to apiService.getSignRank. The SignRankRespone goes to
     * onSuccess2 without a code check, so callers read its code themselves.
     */
    @Override
    public void fetchSignRank(final ValueCallback2<SignRankRespone> callback, final int type) {
        AsyncTask<Void, Void, SignRankRespone> task = new AsyncTask<Void, Void, SignRankRespone>() {

            @Override
            protected SignRankRespone doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(SignRankRespone result) {
                deliverResult(result);
            }

            protected SignRankRespone requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.getSignRank(loadCookies(), type);
            }

            protected void deliverResult(SignRankRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Same shape as fetchSignRank, but calls apiService.getMySignRank and delivers a
     * MySignRankRespone. type is forwarded unchanged and null becomes onFailure(502, ...).
     */
    @Override
    public void fetchMySignRank(final ValueCallback2<MySignRankRespone> callback, final int type) {
        AsyncTask<Void, Void, MySignRankRespone> task = new AsyncTask<Void, Void, MySignRankRespone>() {

            @Override
            protected MySignRankRespone doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(MySignRankRespone result) {
                deliverResult(result);
            }

            protected MySignRankRespone requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.getMySignRank(loadCookies(), type);
            }

            protected void deliverResult(MySignRankRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends type and the caller's params to apiService.login, together with an empty map rather
     * than the stored cookies. After a response with code 200 or 201, each entry found in that map
     * is stored with saveCookie before the callback is told.
     */
    @Override
    public void loginWithType(final int type, final ValueCallback2<LoginRespone> callback, final Object... params) {
        // Filled by the login request; persisted only when the login succeeds
        final Map<String,String> cookies = new HashMap<>();
        AsyncTask<Void, Void, LoginRespone> task = new AsyncTask<Void, Void, LoginRespone>() {

            @Override
            protected LoginRespone doInBackground(Void... p) {
                return requestInBackground(p);
            }

            @Override
            protected void onPostExecute(LoginRespone result) {
                deliverResult(result);
            }

            protected LoginRespone requestInBackground(Void... p) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                // The stored cookies are not sent with this request. Whatever apiService.login
                // puts into the map replaces same-named entries in the file only if the response
                // code below allows it.
                return apiService.login(type, cookies,params);
            }

            protected void deliverResult(LoginRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    // Codes 200 and 201 both save cookies. For example, a response with code 201
                    // and two map entries writes two preference entries, while code 400 writes
                    // none but still reaches onSuccess2 below.
                    if(result.getCode() == 200 || result.getCode() == 201) {
                        // The map was filled on the worker thread and is read here on the main
                        // thread. AsyncTask's hand-off from doInBackground to onPostExecute makes
                        // those writes visible without extra locking.
                        Set<String> ids = cookies.keySet();
                        for (String id : ids) {
                            // Each saveCookie call commits on its own, so n cookies cost n
                            // synchronous disk writes on the main thread. A name already in the
                            // file is overwritten.
                            saveCookie(id, cookies.get(id));
                        }
                    }
                    // onSuccess2 runs for every non-null response, including codes other than 200
                    // and 201, so the caller must check the code to tell a refused login from an
                    // accepted one.
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    // A null response skips cookie saving entirely. It is reported under
                    // userapi_error/loginSuccessRequest before onFailure(502, ...).
                    StatisticsUtil.reportError(context,"userapi_error/loginSuccessRequest",null);
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Stores one cookie under its name and commits synchronously. The entry is then returned by
     * every later loadCookies call until it is replaced or removed.
     */
    public void saveCookie(final String name,final String value) {
        SharedPreferences sp = context.getSharedPreferences(cookiePrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name,value);
        // commit() writes to disk before returning, blocking the calling thread for the duration
        // of the write.
        editor.commit();
    }

    /**
     * Returns all entries of the cookie file as a name-to-value map, empty when nothing has been
     * saved. The unchecked cast holds only while every entry in this file is a String, as
     * saveCookie writes them.
     */
    public Map<String, String> loadCookies() {
        SharedPreferences sp = context.getSharedPreferences(cookiePrefsName, Context.MODE_PRIVATE);
        if (sp == null)
            return  null;
        // The map reflects the file at the moment of the call, so a request sees the cookies saved
        // before its task reached loadCookies and none saved later.
        return (Map<String, String>) sp.getAll();
    }

    /**
     * Sends the caller's params with the stored cookies to apiService.bind, and delivers any
     * non-null LoginRespone without a code check. No cookies are saved from this response; null is
     * reported under userapi_error/bindAccountRequest and then turned into onFailure(502, ...).
     */
    @Override
    public void refreshLogin(final ValueCallback2<LoginRespone> callback, final Object... params) {
        AsyncTask<Void, Void, LoginRespone> task = new AsyncTask<Void, Void, LoginRespone>() {

            @Override
            protected LoginRespone doInBackground(Void... p) {
                return requestInBackground(p);
            }

            @Override
            protected void onPostExecute(LoginRespone result) {
                deliverResult(result);
            }

            protected LoginRespone requestInBackground(Void... p) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                // params is refreshLogin's varargs, reachable here because the task's own varargs
                // are named p.
                return apiService.bind(loadCookies(), params);
            }

            protected void deliverResult(LoginRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    StatisticsUtil.reportError(context,"userapi_error/bindAccountRequest",null);
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Calls apiService.localRes2online directly on the calling thread and blocks until it returns.
     * The result comes back only through the return value, not through loaded.
     */
    @Override
    public LocalRes2onlineRespone fetchLocalToOnline(int localType, ValueCallback2<LocalRes2onlineRespone> loaded, Object... params) {
        return apiService.localRes2online(loadCookies(),localType,params);
    }

    /**
     * Sends the caller's params with the stored cookies to apiService.getLoginedInfo and delivers
     * the LoginRespone unchecked. No cookie is removed; a null response is reported under
     * userapi_error/loginStatusRequest before onFailure(502, ...).
     */
    @Override
    public void logoutUser(final ValueCallback2<LoginRespone> callback, final Object... params) {
        AsyncTask<Void, Void, LoginRespone> task = new AsyncTask<Void, Void, LoginRespone>() {

            @Override
            protected LoginRespone doInBackground(Void... p) {
                return requestInBackground(p);
            }

            @Override
            protected void onPostExecute(LoginRespone result) {
                deliverResult(result);
            }

            protected LoginRespone requestInBackground(Void... p) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.getLoginedInfo(loadCookies(), params);
            }

            protected void deliverResult(LoginRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    StatisticsUtil.reportError(context,"userapi_error/loginStatusRequest",null);
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Passes flag, the stored cookies and params, in that order, to apiService.updateNickName. The
     * response reaches onSuccess2 unchecked, and null is reported under
     * userapi_error/setNicknameRequest.
     */
    @Override
    public void loginWithFlag(final boolean flag, final ValueCallback2<LoginRespone> callback, final Object... params) {
        AsyncTask<Void, Void, LoginRespone> task = new AsyncTask<Void, Void, LoginRespone>() {

            @Override
            protected LoginRespone doInBackground(Void... p) {
                return requestInBackground(p);
            }

            @Override
            protected void onPostExecute(LoginRespone result) {
                deliverResult(result);
            }

            protected LoginRespone requestInBackground(Void... p) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.updateNickName(flag, loadCookies(), params);
            }

            protected void deliverResult(LoginRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    StatisticsUtil.reportError(context,"userapi_error/setNicknameRequest",null);
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Calls apiService.updateSex with the stored cookies and params. Non-null responses go to
     * onSuccess2 as they are, and null is reported under userapi_error/setSexRequest before
     * onFailure(502, ...).
     */
    @Override
    public void verifyLogin(final ValueCallback2<LoginRespone> callback, final Object... params) {
        AsyncTask<Void, Void, LoginRespone> task = new AsyncTask<Void, Void, LoginRespone>() {

            @Override
            protected LoginRespone doInBackground(Void... p) {
                return requestInBackground(p);
            }

            @Override
            protected void onPostExecute(LoginRespone result) {
                deliverResult(result);
            }

            protected LoginRespone requestInBackground(Void... p) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.updateSex(loadCookies(), params);
            }

            protected void deliverResult(LoginRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    StatisticsUtil.reportError(context,"userapi_error/setSexRequest",null);
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Calls apiService.updateSignature with the stored cookies and params and leaves the cookie
     * file untouched. Null is reported under userapi_error/setSignatureRequest before
     * onFailure(502, ...).
     */
    @Override
    public void clearLogin(final ValueCallback2<LoginRespone> callback, final Object... params) {
        AsyncTask<Void, Void, LoginRespone> task = new AsyncTask<Void, Void, LoginRespone>() {

            @Override
            protected LoginRespone doInBackground(Void... p) {
                return requestInBackground(p);
            }

            @Override
            protected void onPostExecute(LoginRespone result) {
                deliverResult(result);
            }

            protected LoginRespone requestInBackground(Void... p) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.updateSignature(loadCookies(), params);
            }

            protected void deliverResult(LoginRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    StatisticsUtil.reportError(context,"userapi_error/setSignatureRequest",null);
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Passes flag first, then the stored cookies and params, to apiService.updateFace. Any
     * non-null response is delivered unchecked, and null is reported under
     * userapi_error/uploadProfileRequest.
     */
    @Override
    public void refreshLoginWithFlag(final boolean flag, final ValueCallback2<LoginRespone> callback, final Object... params) {
        AsyncTask<Void, Void, LoginRespone> task = new AsyncTask<Void, Void, LoginRespone>() {

            @Override
            protected LoginRespone doInBackground(Void... p) {
                return requestInBackground(p);
            }

            @Override
            protected void onPostExecute(LoginRespone result) {
                deliverResult(result);
            }

            protected LoginRespone requestInBackground(Void... p) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.updateFace(flag, loadCookies(), params);
            }

            protected void deliverResult(LoginRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    StatisticsUtil.reportError(context,"userapi_error/uploadProfileRequest",null);
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends type, flag and params with the stored cookies to apiService.addUserDownloadBatch; here
     * flag is an int. The BaseRespone goes to onSuccess2 without being inspected, while null
     * becomes onFailure(502, ...).
     */
    @Override
    public void fetchBaseInfo(final int type, final int flag, final ValueCallback2<BaseRespone> callback, final Object... params) {
        AsyncTask<Void, Void, BaseRespone> task = new AsyncTask<Void, Void, BaseRespone>() {

            @Override
            protected BaseRespone doInBackground(Void... p) {
                return requestInBackground(p);
            }

            @Override
            protected void onPostExecute(BaseRespone result) {
                deliverResult(result);
            }

            protected BaseRespone requestInBackground(Void... p) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.addUserDownloadBatch(loadCookies(), type, flag, params);
            }

            protected void deliverResult(BaseRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                // When callback is null, nothing is called, as in the methods above.
                if (callback != null) {
                    // Gives the same outcome as the combined null checks in the other methods,
                    // written as a nested branch: non-null goes to onSuccess2, null to
                    // onFailure(502, ...).
                    if(result != null){
                        callback.onSuccess2(result);
                    }else{
                        callback.onFailure(502,"连接服务器失败");
                    }
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends type, pageSize, curUserId, page and userId to apiService.queryUserDownload without
     * cookies. Unlike most methods, it hands the callback the unwrapped getResult() rather than
     * the wrapper.
     */
    @Override
    public void fetchDownloads(final int type, final int pageSize, final long curUserId, final int page, final long userId, final ValueCallback2<UserDownloadResult> callback) {
        AsyncTask<Void, Void, ApiResponse<UserDownloadResult>> task = new AsyncTask<Void, Void, ApiResponse<UserDownloadResult>>() {

            @Override
            protected ApiResponse<UserDownloadResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<UserDownloadResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<UserDownloadResult> requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.queryUserDownload(type, pageSize, curUserId, page, userId);
            }

            protected void deliverResult(ApiResponse<UserDownloadResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    // isSuccess is not consulted, so a non-null response always reaches onSuccess2
                    // with whatever getResult returns, which the callback may need to check for
                    // null.
                    callback.onSuccess2(result.getResult());
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Passes pageSize and the caller's params with the stored cookies to apiService.getMyComments
     * and delivers the MyCommentResponse unchecked; null becomes onFailure(502, ...).
     */
    @Override
    public void fetchMyComments(final ValueCallback2<MyCommentResponse> callback, final int pageSize, final Object... params) {
        AsyncTask<Void, Void, MyCommentResponse> task = new AsyncTask<Void, Void, MyCommentResponse>() {
            @Override
            protected MyCommentResponse doInBackground(Void... p) {
                return requestInBackground(p);
            }
            @Override
            protected void onPostExecute(MyCommentResponse result) {
                deliverResult(result);
            }
            protected MyCommentResponse requestInBackground(Void... p) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.getMyComments(loadCookies(), pageSize, params);
            }
            protected void deliverResult(MyCommentResponse result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && result != null) {
                    callback.onSuccess2(result);
                } else if (callback != null) {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Fetches uid through apiService.getUserInfo without cookies. A successful response gives the
     * callback the unwrapped UserSimple; a failed one is reported under userapi_error/getUserInfo
     * and forwarded with the server's code and message.
     */
    @Override
    public void fetchUserSimple(final long uid, final ValueCallback2<UserSimple> callback) {
        AsyncTask<Void, Void, ApiResponse<UserSimple>> task = new AsyncTask<Void, Void, ApiResponse<UserSimple>>() {

            @Override
            protected ApiResponse<UserSimple> doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<UserSimple> result) {
                deliverResult(result);
            }

            protected ApiResponse<UserSimple> requestInBackground(Void... params) {
                if(callback != null && callback.isCancelled()){
                    return null;
                }
                return apiService.getUserInfo( uid);
            }

            protected void deliverResult(ApiResponse<UserSimple> rsp) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                // When rsp is null, neither onSuccess2 nor onFailure is called, unlike the methods
                // that map null to 502, so the callback hears nothing in that case.
                if (callback != null && rsp != null) {
                    if(rsp.isSuccess()){
                        // isSuccess() alone decides the branch, so a successful response without a
                        // result delivers null to onSuccess2.
                        callback.onSuccess2(rsp.getResult());
                    }else{
                        // Only failed responses are reported, and the report is sent before
                        // onFailure.
                        StatisticsUtil.reportError(context, "userapi_error/getUserInfo", null);
                        callback.onFailure(rsp.getCode(),rsp.getMsg());
                    }
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends the userIds list to apiService.getUserInfoList without cookies. Success delivers the
     * unwrapped UserInfoList, failure is reported under userapi_error/getUserInfoList and
     * forwarded with the server's code, and a null response calls nothing.
     */
    @Override
    public void fetchUserInfoList(final List<Long> userIds, final ValueCallback2<UserInfoList> callback) {
        AsyncTask<Void, Void, ApiResponse<UserInfoList>> task = new AsyncTask<Void, Void, ApiResponse<UserInfoList>>() {
            @Override
            protected ApiResponse<UserInfoList> doInBackground(Void... params) {
                return requestInBackground(params);
            }
            @Override
            protected void onPostExecute(ApiResponse<UserInfoList> result) {
                deliverResult(result);
            }

            protected ApiResponse<UserInfoList> requestInBackground(Void... params) {
                if(callback != null && callback.isCancelled()){
                    return null;
                }
                // The list reference itself is captured; this code makes no copy, so apiService
                // sees the list as it is when the worker runs. Changing it after calling
                // fetchUserInfoList can change what is sent.
                return apiService.getUserInfoList(userIds);
            }

            protected void deliverResult(ApiResponse<UserInfoList> rsp) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && rsp != null) {
                    if(rsp.isSuccess()){
                        callback.onSuccess2(rsp.getResult());
                    }else{
                        StatisticsUtil.reportError(context, "userapi_error/getUserInfoList", null);
                        callback.onFailure(rsp.getCode(),rsp.getMsg());
                    }
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends uid, settings and flg with the stored cookies, in that order, to
     * apiService.updateUserSettings. Success delivers the unwrapped UserSettingsResult, failure
     * forwards the server's code and message without a statistics report, and null calls nothing.
     */
    @Override
    public void updateUserSettings(final long uid, final UserSettings settings, final int flg, final ValueCallback2<UserSettingsResult> callback) {
        AsyncTask<Void, Void, ApiResponse<UserSettingsResult>> task = new AsyncTask<Void, Void, ApiResponse<UserSettingsResult>>() {
            @Override
            protected ApiResponse<UserSettingsResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }
            @Override
            protected void onPostExecute(ApiResponse<UserSettingsResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<UserSettingsResult> requestInBackground(Void... params) {
                if(callback != null && callback.isCancelled()){
                    return null;
                }
                return apiService.updateUserSettings(uid,settings,flg,loadCookies());
            }

            protected void deliverResult(ApiResponse<UserSettingsResult> rsp) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && rsp != null) {
                    if(rsp.isSuccess()){
                        callback.onSuccess2(rsp.getResult());
                    }else{
                        callback.onFailure(rsp.getCode(),rsp.getMsg());
                    }
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Reads the settings for uid through apiService.viewUserSettings with the stored cookies.
     * Outcomes match updateUserSettings: the unwrapped result on success, the server's code and
     * message on failure, and silence on null.
     */
    @Override
    public void fetchUserSettings(final long uid, final ValueCallback2<UserSettingsResult> callback) {
        AsyncTask<Void, Void, ApiResponse<UserSettingsResult>> task = new AsyncTask<Void, Void, ApiResponse<UserSettingsResult>>() {
              @Override
              protected ApiResponse<UserSettingsResult> doInBackground(Void... params) {
                    return requestInBackground(params);
                }
              @Override
              protected void onPostExecute(ApiResponse<UserSettingsResult> result) {
                    deliverResult(result);
                }

              protected ApiResponse<UserSettingsResult> requestInBackground(Void... params) {
                    if(callback != null && callback.isCancelled()){
                           return null;
                        }
                    return apiService.viewUserSettings(uid,loadCookies());
                }

              protected void deliverResult(ApiResponse<UserSettingsResult> rsp) {
                   if (callback != null && callback.isCancelled()) {
                      return;
                     }
                  if (callback != null && rsp != null) {
                     if(rsp.isSuccess()){
                             callback.onSuccess2(rsp.getResult());
                          }else{
                           callback.onFailure(rsp.getCode(),rsp.getMsg());
                           }
                     }
                }
           };
           if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                  task.execute();
              } else {
                   task.executeOnExecutor(executor);
               }
    }

    /**
     * Passes ver and the stored cookies to apiService.getReviewStatus, and reports all three
     * outcomes: the wrapper itself on success, the server's code and message on failure, and 502
     * with the constant text on null.
     */
    @Override
    public void fetchReviewStatus(final String ver, final ValueCallback2<ApiResponse<ReviewStatusResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<ReviewStatusResult>> task = new AsyncTask<Void, Void, ApiResponse<ReviewStatusResult>>() {

            @Override
            protected ApiResponse<ReviewStatusResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ReviewStatusResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ReviewStatusResult> requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.getReviewStatus(ver,loadCookies());
            }

            protected void deliverResult(ApiResponse<ReviewStatusResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                // For example, isSuccess() false with code 401 gives onFailure(401, msg), while no
                // response at all gives onFailure(502, ...). The code tells the two cases apart
                // unless the server itself sends 502.
                if (callback != null) {
                    if(result != null){
                        if(result.isSuccess()){
                            callback.onSuccess2(result);
                        }else{
                            callback.onFailure(result.getCode(),result.getMsg());
                        }
                    }else{
                        callback.onFailure(502, "连接服务器失败");
                    }
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Format for the OAuth2 authorization-code exchange. Its three %s slots take the app id, the
     * app secret and the code, in that order, as fetchWeChatByCode supplies them.
     */
    private final static String WX_APIF = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    /**
     * Format whose two %s slots take the access token and then the openid, matching the argument
     * order in fetchWeChatInfo's String.format call.
     */
    private final static String WX_API_INFO = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
    /**
     * Inserted with _appSecret into WX_APIF by fetchWeChatByCode; neither constant is used
     * elsewhere in this class.
     */
    private final static String _appId = "YOUR_WECHAT_APP_ID";
    private final static String _appSecret = "YOUR_WECHAT_APP_SECRET";

    /**
     * Exchanges code for a token by calling the WX_APIF endpoint directly with DefaultHttpClient,
     * bypassing apiService and the cookie file. A 200 body is parsed into WXRespone with Gson.
     */
    @Override
    public void fetchWeChatByCode(final String code, final ValueCallback2<WXRespone> callback) {
        AsyncTask<Void, Void, WXRespone> task = new AsyncTask<Void, Void, WXRespone>() {
            @Override
            protected WXRespone doInBackground(Void... p) {
                return requestInBackground(p);
            }

            @Override
            protected void onPostExecute(WXRespone result) {
                deliverResult(result);
            }

            protected WXRespone requestInBackground(Void... p) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                // code here is still the method's String parameter. The int code declared a few
                // lines below holds the HTTP status and hides the parameter only from that point
                // on.
                String requestUrl = String.format(WX_APIF, _appId, _appSecret, code);
                // The formatted URL goes through HttpEngine.localize before the GET is built, so
                // whatever that method changes applies to the real request.
                HttpGet request = new HttpGet(HttpEngine.localize(requestUrl));
                try {
                    // A new client is built for each call; nothing from an earlier call is reused.
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse httpResponse = client.execute(request);
                    int code = httpResponse.getStatusLine().getStatusCode();
                    // Only status 200 is parsed. Any other status, e.g. 401 or 500, aborts the
                    // request and leads to a null result.
                    if(code == 200) {
                        String ret = EntityUtils.toString(httpResponse.getEntity());
                        // A missing or empty body also yields null, since control falls through to
                        // the final return.
                        if (ret != null && !ret.isEmpty()) {
                            Gson gson = new Gson();
                            // The TypeToken gives Gson the target type; for a plain class like
                            // WXRespone this matches passing WXRespone.class.
                            Type type = new TypeToken<WXRespone>(){}.getType();
                            return gson.fromJson(ret, type);
                        }
                    }else{
                        // abort() releases the connection without reading the unused response
                        // body.
                        request.abort();
                    }

                } catch (ClientProtocolException e) {
                    // Protocol and I/O errors are only printed, and control continues to the final
                    // return null, so the callback cannot see which error happened.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void deliverResult(WXRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                // onSuccess2 receives null for every failure, since this task never calls
                // onFailure; the callback must treat null as failure.
                if (callback != null) {
                    callback.onSuccess2(result);
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Fetches profile data for openId with access_token through the WX_API_INFO endpoint. It uses
     * the same direct HttpClient flow as fetchWeChatByCode, including null on any failure.
     */
    @Override
    public void fetchWeChatInfo(final String openId, final String access_token, final ValueCallback2<WXRespone> callback) {
        AsyncTask<Void, Void, WXRespone> task = new AsyncTask<Void, Void, WXRespone>() {
            @Override
            protected WXRespone doInBackground(Void... p) {
                return requestInBackground(p);
            }

            @Override
            protected void onPostExecute(WXRespone result) {
                deliverResult(result);
            }

            protected WXRespone requestInBackground(Void... p) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                // Arguments follow the format's slot order, access token first and openId second,
                // which is the reverse of this method's parameter order.
                String requestUrl = String.format(WX_API_INFO, access_token,openId);
                HttpGet request = new HttpGet(HttpEngine.localize(requestUrl));
                try {
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse httpResponse = client.execute(request);
                    int code = httpResponse.getStatusLine().getStatusCode();
                    if(code == 200) {
                        // UTF-8 is used when the response declares no charset, unlike
                        // fetchWeChatByCode, which passes no charset to EntityUtils.
                        String ret = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
                        if (ret != null && !ret.isEmpty()) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<WXRespone>(){}.getType();
                            return gson.fromJson(ret, type);
                        }
                    }else{
                        request.abort();
                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void deliverResult(WXRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                // As in fetchWeChatByCode, every outcome goes to onSuccess2, with null standing
                // for any failure.
                if (callback != null) {
                    callback.onSuccess2(result);
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Calls apiService.getUserMedal(userId) without cookies and passes its response to onSuccess2
     * whatever it is, null included. The callback must check both for null and for success.
     */
    @Override
    public void fetchUserMedals(final long userId, final ValueCallback2<ApiResponse<UserMedalResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<UserMedalResult>> task = new AsyncTask<Void, Void, ApiResponse<UserMedalResult>>() {
            @Override
            protected ApiResponse<UserMedalResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }
            @Override
            protected void onPostExecute(ApiResponse<UserMedalResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<UserMedalResult> requestInBackground(Void... params) {
                if(callback != null && callback.isCancelled()){
                    return null;
                }
                return apiService.getUserMedal(userId);
            }

            protected void deliverResult(ApiResponse<UserMedalResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                   callback.onSuccess2(result);
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Calls apiService.getUserWorkCount(userId) without cookies. The UserWorkCountRespone, or
     * null, goes straight to onSuccess2, and onFailure is never called.
     */
    @Override
    public void fetchWorkCount(final long userId, final ValueCallback2<UserWorkCountRespone> callback) {
        AsyncTask<Void, Void, UserWorkCountRespone> task = new AsyncTask<Void, Void, UserWorkCountRespone>() {
            @Override
            protected UserWorkCountRespone doInBackground(Void... params) {
                return requestInBackground(params);
            }
            @Override
            protected void onPostExecute(UserWorkCountRespone result) {
                deliverResult(result);
            }

            protected UserWorkCountRespone requestInBackground(Void... params) {
                if(callback != null && callback.isCancelled()){
                    return null;
                }
                return apiService.getUserWorkCount(userId);
            }

            protected void deliverResult(UserWorkCountRespone result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    callback.onSuccess2(result);
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Calls apiService.getUserMedalList(userId) without cookies. Like fetchUserMedals, it delivers
     * even a null wrapper through onSuccess2.
     */
    @Override
    public void fetchMedalList(final long userId, final ValueCallback2<ApiResponse<MedalListResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<MedalListResult>> task = new AsyncTask<Void, Void, ApiResponse<MedalListResult>>() {
            @Override
            protected ApiResponse<MedalListResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }
            @Override
            protected void onPostExecute(ApiResponse<MedalListResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<MedalListResult> requestInBackground(Void... params) {
                if(callback != null && callback.isCancelled()){
                    return null;
                }
                return apiService.getUserMedalList(userId);
            }

            protected void deliverResult(ApiResponse<MedalListResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    callback.onSuccess2(result);
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends userId and medalId to apiService.getUserMedalDetails without cookies; every result,
     * null included, goes to onSuccess2.
     */
    @Override
    public void fetchMedalDetails(final long userId, final long medalId, final ValueCallback2<ApiResponse<MedalDetailsResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<MedalDetailsResult>> task = new AsyncTask<Void, Void, ApiResponse<MedalDetailsResult>>() {
            @Override
            protected ApiResponse<MedalDetailsResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }
            @Override
            protected void onPostExecute(ApiResponse<MedalDetailsResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<MedalDetailsResult> requestInBackground(Void... params) {
                if(callback != null && callback.isCancelled()){
                    return null;
                }
                return apiService.getUserMedalDetails(userId,medalId);
            }

            protected void deliverResult(ApiResponse<MedalDetailsResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    callback.onSuccess2(result);
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Calls apiService.getUserGradeDetails(userId) without cookies and delivers the
     * ApiResponse<UserGradeDetailResult>, or null, through onSuccess2 only.
     */
    @Override
    public void fetchGradeDetail(final long userId, final ValueCallback2<ApiResponse<UserGradeDetailResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<UserGradeDetailResult>> task = new AsyncTask<Void, Void, ApiResponse<UserGradeDetailResult>>() {
            @Override
            protected ApiResponse<UserGradeDetailResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }
            @Override
            protected void onPostExecute(ApiResponse<UserGradeDetailResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<UserGradeDetailResult> requestInBackground(Void... params) {
                if(callback != null && callback.isCancelled()){
                    return null;
                }
                return apiService.getUserGradeDetails(userId);
            }

            protected void deliverResult(ApiResponse<UserGradeDetailResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    callback.onSuccess2(result);
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Calls apiService.getFirstEnterAppScore with the stored cookies. Success gives the callback
     * the unwrapped FirstEnterAppResult, a failed response forwards its code and message, and null
     * becomes onFailure(502, ...).
     */
    @Override
    public void fetchFirstEnterApp(final ValueCallback2<FirstEnterAppResult> callback) {
        AsyncTask<Void, Void, ApiResponse<FirstEnterAppResult>> task = new AsyncTask<Void, Void, ApiResponse<FirstEnterAppResult>>() {

            @Override
            protected ApiResponse<FirstEnterAppResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<FirstEnterAppResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<FirstEnterAppResult> requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.getFirstEnterAppScore(loadCookies());
            }

            protected void deliverResult(ApiResponse<FirstEnterAppResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    if(result != null){
                        if(result.isSuccess()){
                            // isSuccess() alone decides this branch, so getResult() is handed over
                            // even when it is null.
                            callback.onSuccess2(result.getResult());
                        }else{
                            callback.onFailure(result.getCode(),result.getMsg());
                        }
                    }else{
                        callback.onFailure(502, "连接服务器失败");
                    }
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends type, phone and code, then the stored cookies, to apiService.addUserLight. Any
     * non-null response goes to onSuccess2 unchecked, and null becomes onFailure(502, ...).
     */
    @Override
    public void bindThirdParty(final String type, final String phone, final String code, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return requestInBackground(params);
            }
            @Override
            protected void onPostExecute(ApiResponse result) {
                deliverResult(result);
            }
            protected ApiResponse<UserDownloadResult> requestInBackground(Void... params) {
                if(callback != null && callback.isCancelled()){
                    return null;
                }
                return apiService.addUserLight(type, phone, code,loadCookies());
            }

            protected void deliverResult(ApiResponse result) {
                if (callback != null && callback.isCancelled()) {
                        return;
                 }
                 if (callback != null && result != null) {
                       callback.onSuccess2(result);
                  } else if (callback != null) {
                       callback.onFailure(502, "连接服务器失败");
                   }
            }
         };
         if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                 task.execute();
           } else {
                 task.executeOnExecutor(executor);
           }
    }

    /**
     * Calls apiService.getReportToken with the stored cookies. The full wrapper goes to onSuccess2
     * only when isSuccess() is true, failures forward the server's code and message, and null
     * becomes onFailure(502, ...).
     */
    @Override
    public void fetchSelbeZoToken(final ValueCallback2<ApiResponse<SelbeZoTokenResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<SelbeZoTokenResult>> task = new AsyncTask<Void, Void, ApiResponse<SelbeZoTokenResult>>() {

            @Override
            protected ApiResponse<SelbeZoTokenResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<SelbeZoTokenResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<SelbeZoTokenResult> requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.getReportToken(loadCookies());
            }

            protected void deliverResult(ApiResponse<SelbeZoTokenResult> result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    if(result != null){
                        if(result.isSuccess()){
                            callback.onSuccess2(result);
                        }else{
                            callback.onFailure(result.getCode(),result.getMsg());
                        }
                    }else{
                        callback.onFailure(502, "连接服务器失败");
                    }
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends type, old and newKey, then the stored cookies, to apiService.reportAppNum. Outcomes
     * follow fetchSelbeZoToken: the wrapper on success, the server's code and message on failure,
     * and 502 on null.
     */
    @Override
    public void bindAccount(final int type, final String old, final String newKey, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                deliverResult(result);
            }

            protected ApiResponse<SelbeZoTokenResult> requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return apiService.reportAppNum(type, old, newKey,loadCookies());
            }

            protected void deliverResult(ApiResponse result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    if(result != null){
                        if(result.isSuccess()){
                            callback.onSuccess2(result);
                        }else{
                            callback.onFailure(result.getCode(),result.getMsg());
                        }
                    }else{
                        callback.onFailure(502, "连接服务器失败");
                    }
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Calls apiService.logout with a cookie map read on the calling thread before the task is
     * queued. Success delivers the wrapper, failure the server's code and message, and null
     * onFailure(502, ...).
     */
    @Override
    public void checkVersion(final ValueCallback2<ApiResponse> callback) {
        // Read now: the caller clears the stored cookies right after asking to log out.
        final Map<String, String> cookies = loadCookies();
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                deliverResult(result);
            }

            protected ApiResponse requestInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                // Using the captured map instead of calling loadCookies here keeps the request's
                // cookies unchanged even if the file changes before the worker runs.
                return apiService.logout(cookies);
            }

            protected void deliverResult(ApiResponse result) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    if(result != null){
                        if(result.isSuccess()){
                            callback.onSuccess2(result);
                        }else{
                            callback.onFailure(result.getCode(),result.getMsg());
                        }
                    }else{
                        callback.onFailure(502, "连接服务器失败");
                    }
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }
}
