/*
 * Runs each contribution request off the main thread and hands the outcome back through a
 * ValueCallback2. Most methods build a one-off AsyncTask whose doInBackground calls doRequest,
 * which checks the callback's cancel flag, gathers cookies and calls one method of the network
 * layer held in apis. onPostExecute then passes the ApiResponse to deliverResult, which routes it
 * to onSuccess2 or onFailure. The three upload methods instead hand their arguments to
 * UploadFileTask, UploadImagesTask or UploadCoverTask. Every method starts its task on the shared
 * EXECUTOR from API 11 on, and cookies come either from the caller or from the private user_cookie
 * preferences file read by getCookies.
 */
package com.selbezo.core.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ContributeApi;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ContributeReviewDetailsResult;
import com.selbezo.model.entity.ContributeThemeAuthResult;
import com.selbezo.model.entity.ContributeThemeResult;
import com.selbezo.model.entity.ContributeThemeValidateResult;
import com.selbezo.model.entity.personalworkspace.ContributeEditResult;
import com.selbezo.model.entity.personalworkspace.ContributeNewDetailsResult;
import com.selbezo.model.entity.personalworkspace.ContributeNewStateListResult;
import com.selbezo.model.entity.personalworkspace.ContributeRightInfoResult;
import com.selbezo.model.result.ContributeCheckAuthResult;
import com.selbezo.model.result.ContributeDetailsResult;
import com.selbezo.model.result.ContributeSubmitResult;
import com.selbezo.model.result.ContributeThemeDetailsResult;
import com.selbezo.model.result.ContributeThemeStateListResult;
import com.selbezo.model.result.ContributeUploadFileResult;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.model.result.UserContributeResult;
import com.selbezo.netapi.response.ApiResponse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Repository for contribute tasks.
 *
 * Manages contribute-related async requests and delegates network calls to API.
 */
public class ContributeRepository implements ContributeApi {

    /**
     * Static, so it is taken once from ExecutorEngine when the class loads and shared by every
     * instance; on API 11 and above, all tasks started here, including the three upload tasks, are
     * queued on it rather than on AsyncTask's default executor.
     */
    private static ExecutorService EXECUTOR = ExecutorEngine.getInstance().getExecutor();
    /**
     * Network layer built in the constructor; each task calls exactly one of its methods, always
     * from doRequest inside doInBackground, so no network call happens on the main thread.
     */
    private com.selbezo.netapi.ContributeApi apis;
    /**
     * Read only by getCookies, which runs on task worker threads whenever a request uses stored
     * cookies.
     */
    private Context context;
    /**
     * Name of the private preferences file whose entries together form the stored cookie map.
     */
    private final String cookieName = "user_cookie";

    /** Build repository with context holder. */
    public ContributeRepository(Context context) {
        // Each repository gets its own ContributeApiImpl, while the executor stays shared across
        // all instances.
        this.context = context;
        this.apis = new com.selbezo.netapi.impl.ContributeApiImpl();
    }

    /** Read cached cookies map. */
    public Map<String, String> getCookies() {
        // Every key in the file becomes one cookie name and its value the cookie value, so an
        // empty file gives an empty map. The inline tasks call this inside doRequest, so the file
        // is read on a worker thread, once per request.
        SharedPreferences sp = context.getSharedPreferences(cookieName, Context.MODE_PRIVATE);
        // A null preferences object yields null, which doRequest then passes to the network layer
        // unchanged.
        if (sp == null)
            return null;

        return (Map<String, String>) sp.getAll();
    }

    /** Fetch contribute rights for the user. */
    @Override
    public void fetchRightInfo(final long userId, final ValueCallback2<ContributeRightInfoResult> callback) {
        // A new anonymous AsyncTask is built per call because one AsyncTask instance can only run
        // once. Its result type is the ApiResponse returned by the network layer; doInBackground
        // runs on a worker thread and onPostExecute on the main thread, so callbacks reach the
        // caller on the main thread.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeRightInfoResult>>() {

            @Override
            protected ApiResponse<ContributeRightInfoResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeRightInfoResult> result) {
                deliverResult(result);
            }

            // Cancellation is checked before any network work: a cancelled callback means no
            // request is made and null is returned, which deliverResult then drops. A null
            // callback never counts as cancelled, so the request still runs.
            protected ApiResponse<ContributeRightInfoResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                // Stored cookies and userId go to getContributeRightInfo, which returns its
                // response directly, so this worker thread waits for the server before the task
                // can finish.
                ApiResponse<ContributeRightInfoResult> result = apis.getContributeRightInfo(cookies, userId);

                return result;
            }

            // Cancellation is checked again here because the caller may cancel while the request
            // is in flight. A null result, whether from early cancellation or from the network
            // layer, produces no callback at all, neither success nor failure.
            protected void deliverResult(ApiResponse<ContributeRightInfoResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    // The success flag decides whether the result goes to onSuccess2 or the
                    // server's code and message go to onFailure.
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            // executeOnExecutor exists only from API 11, so older devices fall back to execute()
            // and never use the shared EXECUTOR.
            doTask.execute();
        } else {
            // Queued on the shared executor, like every other request started by this class.
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** Fetch contribute edit state. */
    @Override
    public void fetchEditState(final int contributeId, final ValueCallback2<ContributeEditResult> callback) {
        // Same flow as fetchRightInfo: one request, cancel checks before and after it, and a
        // ContributeEditResult delivered on the main thread.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeEditResult>>() {

            @Override
            protected ApiResponse<ContributeEditResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeEditResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeEditResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                // contributeId is an int here and is sent to getContributeEdit together with the
                // stored cookies.
                ApiResponse<ContributeEditResult> result = apis.getContributeEdit(cookies, contributeId);

                return result;
            }

            // With a null callback nothing is delivered and nothing can be cancelled, so passing
            // null simply fires the request and discards the answer.
            protected void deliverResult(ApiResponse<ContributeEditResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    // As in fetchRightInfo, a server-side failure goes to onFailure.
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** Validate contribute theme upload. */
    @Override
    public void validateThemeUpload(final int contributeType, final String path, final String type,
            final String name, final ValueCallback2<ContributeThemeValidateResult> callback) {
        // Asks the server to check a planned theme upload before it is made; the verdict comes
        // back as a ContributeThemeValidateResult.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeThemeValidateResult>>() {

            @Override
            protected ApiResponse<ContributeThemeValidateResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeThemeValidateResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeThemeValidateResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                // contributeType, path, type and name follow the stored cookies unchanged; nothing
                // is checked here, so null or empty strings reach the network layer exactly as
                // given.
                ApiResponse<ContributeThemeValidateResult> result = apis.validateContributeTheme(cookies, contributeType, path, type, name);

                return result;
            }

            protected void deliverResult(ApiResponse<ContributeThemeValidateResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                // An upload the server marks as unsuccessful reaches the caller through onFailure
                // with the server's code and message, never through onSuccess2.
                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** Submit a new contribution entry. */
    @Override
    public void submitContribution(final long userId, final int contributionType, final String title, final String category, final int resourceId, final String resourceName, final String cookie, final String resourceType, final String fileUrl, final String description, final String version, final String minVersion, final String maxVersion, final String mcVersion, final String tabSkin, final String tabMap, final String tabPlugin, final String tabTexture, final String tabAddOns, final List<ContributeImageItem> imageItems, final ValueCallback2<ContributeSubmitResult> callback) {
        // Sends a complete contribution. All arguments are final and captured by the task, which
        // reads them only when doRequest runs; imageItems is captured by reference, so any change
        // made to that list before the request starts is what gets sent.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeSubmitResult>>() {

            @Override
            protected ApiResponse<ContributeSubmitResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeSubmitResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeSubmitResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                // The stored cookie map from getCookies sits between resourceName and the caller's
                // separate cookie string. The argument order must match submitContribute exactly:
                // most neighbouring parameters are Strings, so a swap would still compile and send
                // fields under the wrong names.
                ApiResponse<ContributeSubmitResult> result = apis.submitContribute(userId,
                    contributionType, title, category, resourceId, resourceName, cookies, cookie, resourceType,
                    fileUrl, description, version, minVersion, maxVersion, mcVersion, tabSkin, tabMap,
                    tabPlugin, tabTexture, tabAddOns, imageItems);

                return result;
            }

            // Delivery follows the same cancel, null and success rules as the other inline tasks.
            protected void deliverResult(ApiResponse<ContributeSubmitResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** Fetch contribute submit details (new API). */
    @Override
    public void fetchNewDetails(final String type, final String code, final ValueCallback2<ContributeNewDetailsResult> callback) {
        // Fetches details identified by the type and code pair, sent with the stored cookies, and
        // returns a ContributeNewDetailsResult.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeNewDetailsResult>>() {

            @Override
            protected ApiResponse<ContributeNewDetailsResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeNewDetailsResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeNewDetailsResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                // Both strings are forwarded as given; no default is applied when either is null
                // or empty.
                ApiResponse<ContributeNewDetailsResult> result = apis.getContributeNewDetails(cookies, type, code);

                return result;
            }

            protected void deliverResult(ApiResponse<ContributeNewDetailsResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** Fetch contribution status list (new API). */
    @Override
    public void fetchNewStateList(final int contributeType, final ValueCallback2<ContributeNewStateListResult> callback) {
        // Fetches the list of contribution states for one contributeType, sent with the stored
        // cookies.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeNewStateListResult>>() {

            @Override
            protected ApiResponse<ContributeNewStateListResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeNewStateListResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeNewStateListResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                // contributeType is the only filter sent besides the cookies.
                ApiResponse<ContributeNewStateListResult> result = apis.getContributeNewStateList(cookies, contributeType);

                return result;
            }

            protected void deliverResult(ApiResponse<ContributeNewStateListResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** Check contribution auth for a specific asset. */
    @Override
    public void checkAuth(final Map<String, ?> cookies, final String cid, final long uid, final int contributeType, final String contributeName, final ValueCallback2<ContributeCheckAuthResult> callback) {
        // Unlike the methods above, cookies come from the caller instead of getCookies, so the
        // preferences file is not read for this request; the map is sent as given, and a null map
        // reaches checkContributeAuth as null.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeCheckAuthResult>>() {

            @Override
            protected ApiResponse<ContributeCheckAuthResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeCheckAuthResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeCheckAuthResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // cid, uid, contributeType and contributeName together identify the asset whose
                // contribution rights are checked.
                ApiResponse<ContributeCheckAuthResult> result = apis.checkContributeAuth(cookies, cid, uid, contributeType, contributeName);

                return result;
            }

            // A cancel that arrives after the request has finished still suppresses both
            // onSuccess2 and onFailure.
            protected void deliverResult(ApiResponse<ContributeCheckAuthResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    // Like fetchRightInfo, a server-reported failure goes to onFailure.
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** 查询资源属性 */
    @Override
    public void queryContributeJson(final Map<String, ?> cookies, final String cid, final long uid, final String contributeName, final String type, final int resourceId, final ValueCallback2<JSONObject> callback) {
        // Queries resource attributes and hands back the raw JSONObject from the response instead
        // of a typed result, so the caller reads the fields it needs itself. Cookies are supplied
        // by the caller, as in checkAuth.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {

            @Override
            protected ApiResponse<JSONObject> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<JSONObject> result) {
                deliverResult(result);
            }

            protected ApiResponse<JSONObject> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // The request goes through checkContributeFileName with cid, uid, contributeName,
                // type and resourceId, in that order after the cookies.
                ApiResponse<JSONObject> result = apis.checkContributeFileName(cookies, cid, uid, contributeName, type, resourceId);

                return result;
            }

            protected void deliverResult(ApiResponse<JSONObject> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    // onSuccess2 receives the JSONObject from getResult as is; no parsing happens
                    // in this class.
                    if (result.isSuccess()){
                        callback.onSuccess2(result.getResult());
                    }
                    else
                        callback.onFailure(result.getCode(), result.getMsg());

                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** 我的贡献-资源详情 */
    @Override
    public void fetchDetails(final Map<String, ?> userCookies, final String cid, final long uid, final String contributeId, final ValueCallback2<ContributeDetailsResult> callback) {
        // Loads the details of one of the user's own contributions. Cookies are supplied by the
        // caller as userCookies, and contributeId is a String here, unlike the int used by
        // fetchEditState.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeDetailsResult>>() {

            @Override
            protected ApiResponse<ContributeDetailsResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeDetailsResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeDetailsResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // All four identifiers go to getResourceDetails unchanged.
                ApiResponse<ContributeDetailsResult> result = apis.getResourceDetails(userCookies, cid, uid, contributeId);

                return result;
            }

            protected void deliverResult(ApiResponse<ContributeDetailsResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** 我的贡献-资源上传记录 */
    @Override
    public void fetchUserContributes(final long uid, final int contributeType, final ValueCallback2<UserContributeResult> callback) {
        // Lists one user's upload records for one contribution type. This is the only inline
        // request sent without any cookie map: getUserContribute receives just uid and
        // contributeType.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<UserContributeResult>>() {

            @Override
            protected ApiResponse<UserContributeResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<UserContributeResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<UserContributeResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                ApiResponse<UserContributeResult> result = apis.getUserContribute(uid, contributeType);

                return result;
            }

            protected void deliverResult(ApiResponse<UserContributeResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** 贡献-资源详情 */
    @Override
    public void fetchReviewDetails(final String cid, final ValueCallback2<ContributeReviewDetailsResult> callback) {
        // Fetches the review details of a single contribution identified by cid, sent with the
        // stored cookies.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeReviewDetailsResult>>() {

            @Override
            protected ApiResponse<ContributeReviewDetailsResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeReviewDetailsResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeReviewDetailsResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                ApiResponse<ContributeReviewDetailsResult> result = apis.getContributeReviewDetails(cookies, cid);

                return result;
            }

            protected void deliverResult(ApiResponse<ContributeReviewDetailsResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** 创作者 -- 资源提交二级列表 */
    @Override
    public void fetchThemeExtra(final String cid, final int contributeId, final ValueCallback2<JSONObject> callback) {
        // Returns the second-level list for a resource submission as a raw JSONObject, looked up
        // by cid and contributeId with the stored cookies.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {

            @Override
            protected ApiResponse<JSONObject> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<JSONObject> result) {
                deliverResult(result);
            }

            protected ApiResponse<JSONObject> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                ApiResponse<JSONObject> result = apis.getContributeJson(cookies, cid, contributeId);

                return result;
            }

            protected void deliverResult(ApiResponse<JSONObject> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** 创作者 -- 获取创作者上传条件 */
    @Override
    public void fetchContributeInfo(final String cid, final String tabletype, final String infoarry, final int lastVersion, final ValueCallback2<JSONObject> callback) {
        // Fetches a creator's upload conditions. tabletype, infoarry and lastVersion are passed
        // through untouched, so their format is whatever getContributeJsonByTypes expects.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {

            @Override
            protected ApiResponse<JSONObject> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<JSONObject> result) {
                deliverResult(result);
            }

            protected ApiResponse<JSONObject> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                ApiResponse<JSONObject> result = apis.getContributeJsonByTypes(cookies, cid, tabletype, infoarry, lastVersion);

                return result;
            }

            protected void deliverResult(ApiResponse<JSONObject> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** 创作者 -- 删除创作者草稿 */
    @Override
    public void removeContribute(final String cid, final ValueCallback2<JSONObject> callback) {
        // Deletes a draft identified by cid; the request is made through getContributeJsonByName,
        // and the server's reply comes back as a raw JSONObject.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {

            @Override
            protected ApiResponse<JSONObject> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<JSONObject> result) {
                deliverResult(result);
            }

            protected ApiResponse<JSONObject> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                // The response is returned directly without a local variable; null handling and
                // delivery are the same as in the tasks that keep one.
                return apis.getContributeJsonByName(cookies, cid);
            }

            protected void deliverResult(ApiResponse<JSONObject> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /** 创作者 -- 取消创作 */
    @Override
    public void cancelContribute(final String cid, final ValueCallback2<JSONObject> callback) {
        // Cancels a contribution identified by cid through getContributeJsonByKey, sent with the
        // stored cookies, and returns the raw JSONObject reply.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {

            @Override
            protected ApiResponse<JSONObject> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<JSONObject> result) {
                deliverResult(result);
            }

            protected ApiResponse<JSONObject> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                ApiResponse<JSONObject> result = apis.getContributeJsonByKey(cookies, cid);

                return result;
            }

            // A cancel the server accepts is reported through onSuccess2 with the JSON body, and
            // one it refuses through onFailure with its code and message.
            protected void deliverResult(ApiResponse<JSONObject> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /**
     * 创作者中心 -- 检测用户是否有创作贡献的权限
     *
     * @param uid
     */
    @Override
    public void fetchThemeAuth(final long uid, final ValueCallback2<ContributeThemeAuthResult> callback) {
        // Asks whether user uid may contribute; the answer is a ContributeThemeAuthResult produced
        // by the network layer.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeThemeAuthResult>>() {

            @Override
            protected ApiResponse<ContributeThemeAuthResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeThemeAuthResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeThemeAuthResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                ApiResponse<ContributeThemeAuthResult> result = apis.getContributeThemeAuth(cookies, uid);

                return result;
            }

            protected void deliverResult(ApiResponse<ContributeThemeAuthResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /**
     * 创作者中心 -- 检测用户输入的创作标题是否有效
     *
     * @param cid
     * @param title
     * @param type
     */
    @Override
    public void validateThemeTitle(final String cid, final String title, final int type, final ValueCallback2<ContributeThemeValidateResult> callback) {
        // Checks a title the user typed for the given cid and int type, returning a
        // ContributeThemeValidateResult, the same result type as validateThemeUpload.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeThemeValidateResult>>() {

            @Override
            protected ApiResponse<ContributeThemeValidateResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeThemeValidateResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeThemeValidateResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                ApiResponse<ContributeThemeValidateResult> result = apis.validateContributeThemeByType(cookies, cid, title, type);

                return result;
            }

            protected void deliverResult(ApiResponse<ContributeThemeValidateResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /**
     * 创作者中心 -- 创作内容提交
     * 
     * @param uid
     * @param tableType
     * @param fileUrl
     * @param urlCookie
     * @param tabSkin
     * @param tabMap
     * @param tabPlugin
     * @param tabTexture
     * @param tabAddOns
     * @param type
     * @param description
     * @param categoryId
     * @param name
     * @param version
     * @param mcVersion
     * @param imageItems
     * @param callback
     */
    @Override
    public void updateContribution(final long uid, final int tableType, final String fileUrl, final String urlCookie,
            final String tabSkin, final String tabMap, final String tabPlugin, final long taglbs,
            final String tabTexture, final String tabAddOns, final String type, final String description,
            final String categoryId, final String name, final String version, final String mcVersion, final String pack,
            final List<ContributeImageItem> imageItems, final ValueCallback2<ContributeSubmitResult> callback) {
        // Saves creator content. Every argument, including taglbs (a long) and pack, travels
        // unchanged to saveContributeTheme, and the answer is a ContributeSubmitResult, as in
        // submitContribution.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeSubmitResult>>() {

            @Override
            protected ApiResponse<ContributeSubmitResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeSubmitResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeSubmitResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                // Stored cookies are inserted between fileUrl and the caller's urlCookie. Keep
                // this order aligned with saveContributeTheme when adding fields, since adjacent
                // String arguments would still compile if swapped.
                ApiResponse<ContributeSubmitResult> result = apis.saveContributeTheme(uid, tableType, fileUrl, cookies,
                        urlCookie, tabSkin, tabMap, tabPlugin, taglbs, tabTexture, tabAddOns, type, description,
                        categoryId, name, version, mcVersion, pack, imageItems);

                return result;
            }

            protected void deliverResult(ApiResponse<ContributeSubmitResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /**
     * 创作者中心 -- 创作者中心的审核状态列表的
     *
     * @param uid
     */
    @Override
    public void fetchThemeStateList(final int uid, final ValueCallback2<ContributeThemeStateListResult> callback) {
        // Fetches the creator center's review-state list; uid is an int here, whereas every other
        // user-id parameter in this class is a long.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeThemeStateListResult>>() {

            @Override
            protected ApiResponse<ContributeThemeStateListResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeThemeStateListResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeThemeStateListResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                ApiResponse<ContributeThemeStateListResult> result = apis.getContributeThemeStateList(cookies, uid);

                return result;
            }

            protected void deliverResult(ApiResponse<ContributeThemeStateListResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /**
     * 创作者中心 -- 用户的创作详情信息
     *
     * @param cid
     */
    @Override
    public void fetchThemeDetails(final String cid, final ValueCallback2<ContributeThemeDetailsResult> callback) {
        // Fetches the details of one creation identified by cid, sent with the stored cookies.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeThemeDetailsResult>>() {

            @Override
            protected ApiResponse<ContributeThemeDetailsResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeThemeDetailsResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeThemeDetailsResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                ApiResponse<ContributeThemeDetailsResult> result = apis.getContributeThemeDetails(cookies, cid);

                return result;
            }

            protected void deliverResult(ApiResponse<ContributeThemeDetailsResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /**
     * 创作者中心 -- 用户的创作者列表
     *
     */
    @Override
    public void fetchThemeList(final ValueCallback2<ContributeThemeResult> callback) {
        // Takes no arguments besides the callback; the request carries only the stored cookies.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeThemeResult>>() {

            @Override
            protected ApiResponse<ContributeThemeResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeThemeResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeThemeResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Initialize data from cookies
                Map<String, String> cookies = getCookies();

                ApiResponse<ContributeThemeResult> result = apis.getContributeTheme(cookies);

                return result;
            }

            protected void deliverResult(ApiResponse<ContributeThemeResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /**
     * 创作者中心 -- 上传单个文件
     *
     * @param cookies
     * @param saveDir
     * @param accessToken
     * @param fileName
     * @param callback
     */
    @Override
    public void uploadFile(String hostUrl, final Map<String, ?> cookies, final String accessToken,
                           final long ts, final String saveDir, final String fileName, Handler handler,
                           final ValueCallback2<ContributeUploadFileResult> callback) {
        // The upload is handed to UploadFileTask, which reports percentages to handler while
        // sending and the final result to callback. fileName becomes the task's local file path,
        // saveDir its target directory field, and hostUrl the base to which the task appends its
        // fixed endpoint.
        UploadFileTask doTask = new UploadFileTask(this, callback, hostUrl, saveDir, accessToken, fileName, cookies, handler);

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            // Same executor choice as the inline tasks, so uploads and ordinary requests are
            // queued on the same executor.
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /**
     * 创作者中心 -- 上传多张图片
     *
     * @param cookies
     * @param type
     * @param accessToken
     * @param imageA
     * @param imageB
     * @param imageC
     * @param imageD
     * @param callback
     */
    @Override
    public void uploadImageBatch(String hostUrl, final Map<String, ?> cookies, final String accessToken,
                                 final long ts, final String type, final String waterType, final String imageA, final String imageB,
                                 final String imageC, final String imageD, Handler handler,
                                 final ValueCallback2<ContributeUploadImagesResult> callback) {
        // Starts an UploadImagesTask that compresses the four images imageA to imageD and sends
        // them in one multipart request; type, waterType and accessToken travel as text fields,
        // progress goes to handler and the outcome to callback.
        UploadImagesTask doTask = new UploadImagesTask(this, callback, hostUrl, type, waterType, accessToken, imageA, imageB, imageC, imageD, cookies, handler);

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /**
     * 创作者中心 -- 上传封面图片
     *
     * @param cookies
     * @param type
     * @param accessToken
     * @param coverImage
     * @param callback
     */
    @Override
    public void uploadImages(String hostUrl, final Map<String, ?> cookies, final String accessToken,
                             final long ts, final String type, final String waterType, final String coverImage,
                             Handler handler, String path, final ValueCallback2<ContributeUploadImagesResult> callback) {
        // Starts an UploadCoverTask for a single cover image. Here path is appended to hostUrl to
        // form the full address, whereas the other two uploads use fixed endpoints; a null or
        // empty coverImage sends only the text fields.
        UploadCoverTask doTask = new UploadCoverTask(this, callback, hostUrl, path, type, waterType, accessToken, coverImage, cookies, handler);

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }

    /**
     * 创作者中心 -- 创作内容提交V2
     *
     * @param uid
     * @param tableType
     * @param fileUrl
     * @param urlCookie
     * @param tabSkin
     * @param tabMap
     * @param tabPlugin
     * @param tabTexture
     * @param tabAddOns
     * @param type
     * @param description
     * @param categoryId
     * @param name
     * @param version
     * @param imageItems
     * @param callback
     */
    @Override
    public void submitWithImages(String baseUrl, final Map<String, ?> cookies, final String cj, final long uid,
            final String tableType, final String fileUrl, final String urlCookie, final String tabSkin,
            final String tabMap, final String tabPlugin, final String tabTexture, final String tabAddOns,
            final String type, final String description, final String categoryId, final String name,
            final String version,
            final List<ContributeImageItem> imageItems, final ValueCallback2<ContributeSubmitResult> callback) {
        // Second-version submission: baseUrl, the caller's cookies and cj are forwarded with the
        // form fields to submitContributeV2, and getCookies is not called.
        AsyncTask<Void, Void, ?> doTask = new AsyncTask<Void, Void, ApiResponse<ContributeSubmitResult>>() {

            @Override
            protected ApiResponse<ContributeSubmitResult> doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<ContributeSubmitResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<ContributeSubmitResult> doRequest(Void... params) {
                if (callback != null && callback.isCancelled())
                    return null;

                // Field order mirrors the parameter list and must match submitContributeV2;
                // imageItems is captured by reference, as in submitContribution.
                ApiResponse<ContributeSubmitResult> result = apis.submitContributeV2(baseUrl, cookies, cj, uid,
                        tableType, fileUrl, urlCookie, tabSkin, tabMap, tabPlugin, tabTexture, tabAddOns, type,
                        description, categoryId, name, version, imageItems);

                return result;
            }

            // As elsewhere, a null result or a cancelled callback ends the call without any
            // callback.
            protected void deliverResult(ApiResponse<ContributeSubmitResult> result) {
                if (callback != null && callback.isCancelled())
                    return;

                if (callback != null && result != null) {
                    if (result.isSuccess())
                        callback.onSuccess2(result.getResult());
                    else
                        callback.onFailure(result.getCode(), result.getMsg());
                }
            }
        };

        // For >= Api 11 (Android 3.0)
        if (Build.VERSION.SDK_INT < 11) {
            doTask.execute();
        } else {
            doTask.executeOnExecutor(EXECUTOR);
        }
    }
}
