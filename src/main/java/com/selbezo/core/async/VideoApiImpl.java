/*
 * Wraps each video and danmaku request of the VideoApi interface in a one-shot AsyncTask so that
 * the blocking call on the network-layer VideoNetApi runs off the main thread. Methods that take a
 * callback skip the call if it is already cancelled. They check again on the main thread, then
 * send the unwrapped result to onSuccess2 or the response's code and message to onFailure; a null
 * response produces no callback. Cookies come from the same "user_cookie" preferences file that
 * PersonalWorksApiImpl reads, and only some calls attach them. deleteVideo and restoreVideo take
 * no callback and discard the response.
 */
package com.selbezo.core.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.callback.VideoApi;
import com.selbezo.model.entity.video.DanmaCollectionResult;
import com.selbezo.model.entity.video.DanmaSendResult;
import com.selbezo.model.entity.video.VideoDetail;
import com.selbezo.model.entity.video.VideoGroupInfo;
import com.selbezo.model.entity.video.VideoGroupItemInfo;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.entity.video.VideoStatInfo;
import com.selbezo.model.entity.video.VideoUserInfo;
import com.selbezo.model.result.VideoApiResultWrapper;
import com.selbezo.model.result.VideoHeadlineListResult;
import com.selbezo.netapi.response.ApiResponse;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class VideoApiImpl implements VideoApi {

    /**
     * Obtained once when the class loads and shared by all instances. Tasks started on API level
     * 11 and above run here, while older devices use the platform default instead.
     */
    private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();
    /**
     * Kept only so getCookies can open the preferences file from background threads.
     */
    private Context context;
    /**
     * Network client whose methods are blocking calls made only from doInBackground, never from
     * the thread that calls the public methods.
     */
    private com.selbezo.netapi.VideoNetApi netApi;

    /**
     * Creates one network client per instance and holds the context for the object's lifetime.
     */
    public VideoApiImpl(Context context){
        this.context=context;
        netApi=new com.selbezo.netapi.impl.VideoApi();
    }

    /**
     * Requests the detail of video id as seen by user_id. No cookies are sent here, unlike
     * getVideoUserInfo.
     */
    @Override
    public void getVideoDetail(final long id, final long user_id, final ValueCallback2<VideoApiResultWrapper<VideoDetail>> callback) {

        AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<VideoDetail>>> task = new AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<VideoDetail>>>() {
            @Override
            protected ApiResponse<VideoApiResultWrapper<VideoDetail>> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<VideoApiResultWrapper<VideoDetail>> result) {
                deliver(result);
            }

            // Worker-thread step. A callback cancelled before the task starts means the network is
            // never contacted and null is returned.
            protected ApiResponse<VideoApiResultWrapper<VideoDetail>> request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.getVideoDetail(id,user_id);
            }

            // Main-thread step. If result is null, no callback method is invoked; if the callback
            // was cancelled while the request ran, the result is dropped.
            protected void deliver(ApiResponse<VideoApiResultWrapper<VideoDetail>> result) {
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
        // executeOnExecutor is only available from API level 11, so older devices run the task
        // with plain execute().
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Fetches user-related info for videoId on behalf of user_id. The cookie map is passed last
     * here, whereas the personal-works network calls take it first.
     */
    @Override
    public void getVideoUserInfo(final long user_id, final long videoId, final ValueCallback2<VideoApiResultWrapper<VideoUserInfo>> callback) {
        AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<VideoUserInfo>>> task = new AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<VideoUserInfo>>>() {
            @Override
            protected ApiResponse<VideoApiResultWrapper<VideoUserInfo>> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<VideoApiResultWrapper<VideoUserInfo>> result) {
                deliver(result);
            }

            protected ApiResponse<VideoApiResultWrapper<VideoUserInfo>> request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                // getCookies runs here, on the worker thread, so the preferences read happens off
                // the main thread.
                return netApi.getVideoUserInfo(user_id,videoId, getCookies());
            }

            protected void deliver(ApiResponse<VideoApiResultWrapper<VideoUserInfo>> result) {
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
     * Fetches statistics for video id without cookies. Result handling is the same silent-on-null
     * pattern as getVideoDetail.
     */
    @Override
    public void getVideoStatInfo(final long id, final ValueCallback2<VideoApiResultWrapper<VideoStatInfo>> callback) {
        AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<VideoStatInfo>>> task = new AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<VideoStatInfo>>>() {
            @Override
            protected ApiResponse<VideoApiResultWrapper<VideoStatInfo>> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<VideoApiResultWrapper<VideoStatInfo>> result) {
                deliver(result);
            }

            protected ApiResponse<VideoApiResultWrapper<VideoStatInfo>> request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.getVideoStat(id);
            }

            protected void deliver(ApiResponse<VideoApiResultWrapper<VideoStatInfo>> result) {
                if (callback != null && callback.isCancelled())
                    return;
                // Both conditions must hold: a null callback means fire-and-forget, and a null
                // result means no reply object, so nothing is reported either way.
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
     * Takes no arguments. The result type is VideoHeadlineListResult directly, not wrapped in
     * VideoApiResultWrapper as in the other video fetches.
     */
    @Override
    public void getVideoHeadlines(final ValueCallback2<VideoHeadlineListResult> callback) {

        AsyncTask<Void, Void, ApiResponse<VideoHeadlineListResult>> task = new AsyncTask<Void, Void, ApiResponse<VideoHeadlineListResult>>() {

            @Override
            protected ApiResponse<VideoHeadlineListResult> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<VideoHeadlineListResult> result) {
                deliver(result);
            }

            protected ApiResponse<VideoHeadlineListResult> request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.getHeadlineList();
            }

            protected void deliver(ApiResponse<VideoHeadlineListResult> result) {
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
     * Backed by the network layer's getRecommendList. There are no paging arguments, so whatever
     * list the server returns is delivered whole in the wrapper.
     */
    @Override
    public void getVideoSimpleList(final ValueCallback2<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> callback) {

        AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>>> task = new AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>>>() {
            @Override
            protected ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> result) {
                deliver(result);
            }

            protected ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.getRecommendList();
            }

            protected void deliver(ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> result) {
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
     * Backed by getNewestVideos, with id, page, size and groupId forwarded in that order.
     * getVideoGroups takes its arguments as page, size, id, so callers must match each signature
     * separately.
     */
    @Override
    public void getVideoList(final long id, final int page, final int size, final long groupId, final ValueCallback2<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> callback) {
        AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>>> task = new AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>>>() {
            @Override
            protected ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> result) {
                deliver(result);
            }

            protected ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.getNewestVideos(id,page,size,groupId);
            }

            protected void deliver(ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> result) {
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
     * Fire-and-forget. The task has no onPostExecute and no callback, so the response and any
     * failure are discarded and the caller cannot tell whether the call took effect.
     */
    @Override
    public void deleteVideo(final long videoId) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return request(params);
            }

            // There is no cancellation check because there is no callback to consult; once the
            // task starts, the network call always runs.
            protected Void request(Void... vs) {
                 netApi.likeVideo(videoId);
                return null;
            }


        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Same fire-and-forget shape as deleteVideo, through a different network call. Nothing is
     * reported back.
     */
    @Override
    public void restoreVideo(final long videoId) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return request(params);
            }

            // Return value is ignored by AsyncTask since no onPostExecute is overridden.
            protected Void request(Void... vs) {
                netApi.dislikeVideo(videoId);
                return null;
            }


        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }


    /**
     * Lists video groups for id, one page of size entries. The argument order page, size, id is
     * forwarded unchanged to getGroupList.
     */
    @Override
    public void getVideoGroups(final int page, final int size, final long id, final ValueCallback2<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>> callback) {
        AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>>> task = new AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>>>() {

            @Override
            protected ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>> result) {
                deliver(result);
            }

            protected ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>> request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                // No cookies are attached to this request.
                return netApi.getGroupList(page,size,id);
            }

            protected void deliver(ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>> result) {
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
     * Lists the items of group groupId belonging to userId, paged by page and size, and delivers
     * the unwrapped list on success.
     */
    @Override
    public void getVideoGroupItems(final long userId, final int page, final int size,final long groupId, final ValueCallback2<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>> callback){

        AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>>> task = new AsyncTask<Void, Void, ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>>>() {

            @Override
            protected ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>> result) {
                deliver(result);
            }

            protected ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>> request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.getGroupItems(userId,page,size,groupId);
            }

            protected void deliver(ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>> result) {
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
     * Loads danmaku for video id, page and groupId, with cookies attached so the network layer can
     * send the stored session values.
     */
    @Override
    public void getDanmaCollection(final long id, final int page, final long groupId, final ValueCallback2<DanmaCollectionResult> callback) {
        AsyncTask<Void, Void, ApiResponse<DanmaCollectionResult>> task = new AsyncTask<Void, Void, ApiResponse<DanmaCollectionResult>>() {

            @Override
            protected ApiResponse<DanmaCollectionResult> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<DanmaCollectionResult> result) {
                deliver(result);
            }

            protected ApiResponse<DanmaCollectionResult> request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.getDanmaku(id,page,groupId,getCookies());
            }

            protected void deliver(ApiResponse<DanmaCollectionResult> result) {
                if (callback != null && callback.isCancelled())
                    return;
                // Successful delivery passes getResult(), the DanmaCollectionResult itself, not
                // the ApiResponse envelope.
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
     * Posts a danmaku to cid, forwarding time, type, msg and postTime unchanged along with the
     * cookies. As with the fetches, a null response gives no callback, so a send that gets no
     * reply reports neither success nor failure.
     */
    @Override
    public void sendDanma(final long cid, final int time, final int type, final String msg,final long postTime, final ValueCallback2<DanmaSendResult> callback) {
        AsyncTask<Void, Void, ApiResponse<DanmaSendResult>> task = new AsyncTask<Void, Void, ApiResponse<DanmaSendResult>>() {

            @Override
            protected ApiResponse<DanmaSendResult> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<DanmaSendResult> result) {
                deliver(result);
            }

            // If cancellation happens before the task runs, the danmaku is never sent.
            protected ApiResponse<DanmaSendResult> request(Void... vs) {
                if (callback != null && callback.isCancelled())
                    return null;
                return netApi.sendDanmaku(cid,time,type,msg,postTime,getCookies());
            }

            // A cancelled callback never hears about a send that may already have reached the
            // server, because the check comes after the request.
            protected void deliver(ApiResponse<DanmaSendResult> result) {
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
        // This is the same API-level split as every other method, so all sends share the
        // class-wide executor on newer devices.
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    //cookie相关
    public Map<String, String> getCookies() {
        // Uses the same preferences file name as PersonalWorksApiImpl's cookieName, written here
        // as a literal. Changing the name in one class without the other would make the two read
        // different cookie stores. An empty file gives an empty map.
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_cookie", Context.MODE_PRIVATE);
        return sharedPreferences == null ? null : (Map<String, String>) sharedPreferences.getAll();
    }
}
