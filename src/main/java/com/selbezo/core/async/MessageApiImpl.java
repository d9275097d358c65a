/*
 * Runs each message-center request on a background thread and reports the outcome through a
 * ValueCallback2. Every public method builds a one-shot AsyncTask. Its doInBackground calls fetch,
 * which checks the callback for cancellation and then asks apiService for an ApiResponse.
 * onPostExecute hands that response to deliver, which checks cancellation again and maps success
 * to onSuccess2 with the payload and failure to onFailure with code and message. The read methods
 * take cookies from the "user_cookie" preferences through getCookieMap, while the send and delete
 * methods use the cookie map the caller passes in, and every instance starts tasks on one shared
 * static executor.
 */
package com.selbezo.core.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.MessageApi;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.MessageCenterNotifyResult;
import com.selbezo.model.entity.MessageCenterPrivateResult;
import com.selbezo.model.entity.MessageCenterSystemReplyResult;
import com.selbezo.model.entity.MessageGlobalCounts;
import com.selbezo.model.entity.MessageListNotifyResult;
import com.selbezo.model.entity.MessageListPrivateResult;
import com.selbezo.model.entity.MessageListReplyResult;
import com.selbezo.model.entity.MessageListSystemResult;
import com.selbezo.model.entity.MessagePrivateSendResponeEntity;
import com.selbezo.netapi.MessageApiService;
import com.selbezo.netapi.impl.MessageCenterApiImpl;
import com.selbezo.netapi.response.ApiResponse;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * 异步方式实现消息api
 */
public class MessageApiImpl implements MessageApi {
    /**
     * Used only by getCookieMap, which runs inside fetch, so this context is read on the AsyncTask
     * worker thread rather than on the caller's thread.
     */
    private Context             context;
    /**
     * Static, so it is fetched from ExecutorEngine once when the class loads and shared by every
     * instance; it is used only on Honeycomb or newer.
     */
    private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();
    /**
     * Does the blocking network work; every fetch calls it from the worker thread and returns its
     * ApiResponse unchanged for deliver to interpret.
     */
    private MessageApiService apiService;
    /**
     * Name of the preferences file whose entries become the request cookies for the read methods.
     */
    private final String cookieKey="user_cookie";

    public MessageApiImpl(Context context) {
        this.context = context;
        // Each instance gets its own service object, while all instances share the static
        // executor.
        apiService = new MessageCenterApiImpl();
    }

    /**
     * Returns every entry of the "user_cookie" preferences as the cookie map. The cast to
     * Map<String, String> is unchecked, so entries are handed on exactly as stored. It is called
     * afresh inside fetch for each read request, so the cookies are read at request time, not when
     * this object was built.
     */
    public Map<String, String> getCookieMap() {
        SharedPreferences sp = context.getSharedPreferences(cookieKey, Context.MODE_PRIVATE);
        // When no preferences object comes back, the service receives null rather than an empty
        // map.
        return sp == null ? null : (Map<String, String>) sp.getAll();
    }

    /**
     * 获取系统消息，评论和回复消息
     * @param replyTime
     * @param notifyTime
     * @param callback
     */
    @Override
    public void getMessageCenterNotify(final long replyTime, final long notifyTime, final ValueCallback2<MessageCenterNotifyResult> callback) {
        // The type arguments mean no input, no progress updates, and the raw service response as
        // the value carried from the worker thread to onPostExecute.
        AsyncTask<Void, Void, ApiResponse<MessageCenterNotifyResult>> loadData = new AsyncTask<Void, Void, ApiResponse<MessageCenterNotifyResult>>() {
            // Runs inside doInBackground on a worker thread. Checking isCancelled first skips the
            // network call when the caller has already cancelled; the null it returns then keeps
            // deliver silent.
            protected ApiResponse<MessageCenterNotifyResult> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                // Both timestamps pass through unchanged, together with cookies read for this
                // request only.
                return apiService.getMessageNotify(getCookieMap(), replyTime, notifyTime);
            }

            protected void deliver(ApiResponse<MessageCenterNotifyResult> model) {
                // Checked again because the callback can be cancelled while the request is in
                // flight; a cancelled callback gets neither onSuccess2 nor onFailure.
                if (callback != null && callback.isCancelled()) return;
                // A null model, whether from the cancellation in fetch or a null from the service,
                // triggers no callback at all, so callers may never hear back for that request.
                if(callback!=null && model!=null ) {
                    // isSuccess picks the branch; on success only getResult is forwarded, so the
                    // code and message of a successful response do not reach the caller.
                    if (model.isSuccess()) {
                        callback.onSuccess2(model.getResult());
                    } else {
                        // The service's code and message are forwarded as they are; nothing here
                        // retries the request.
                        callback.onFailure(model.getCode(), model.getMsg());
                    }
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<MessageCenterNotifyResult> model) {
                // AsyncTask runs onPostExecute on the main thread, so deliver and the callback
                // methods run there too.
                deliver(model);
            }

            @Override
            protected ApiResponse<MessageCenterNotifyResult> doInBackground(Void... params) {
                // params is empty because execute is started with no arguments; fetch does not
                // read them.
                return fetch(params);
            }
        };

        // Before Honeycomb, plain execute uses the platform's default AsyncTask scheduling. From
        // Honeycomb on, the task goes to the shared executor instead, so requests from this class
        // run in whatever order and concurrency that executor allows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }

    /**
     * 获取私信
     * @param replyTime
     * @param notifyTime
     * @param callback
     */
    @Override
    public void getMessageCenterPrivate(final long replyTime, final long notifyTime, final ValueCallback2<MessageCenterPrivateResult> callback) {
        // Same fetch and deliver flow as getMessageCenterNotify; only the service call and the
        // result type change.
        AsyncTask<Void, Void, ApiResponse<MessageCenterPrivateResult>> loadData = new AsyncTask<Void, Void, ApiResponse<MessageCenterPrivateResult>>() {
            protected ApiResponse<MessageCenterPrivateResult> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                // Uses the same pair of timestamps as the notify summary, sent to
                // getMessagePrivate.
                return apiService.getMessagePrivate(getCookieMap(), replyTime, notifyTime);
            }

            protected void deliver(ApiResponse<MessageCenterPrivateResult> model) {
                // As in the other methods, cancellation between request and reply suppresses both
                // callback methods.
                if (callback != null && callback.isCancelled()) return;
                if(callback!=null && model!=null ) {
                    if (model.isSuccess()) {
                        callback.onSuccess2(model.getResult());
                    } else {
                        callback.onFailure(model.getCode(), model.getMsg());
                    }
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<MessageCenterPrivateResult> model) {
                deliver(model);
            }

            @Override
            protected ApiResponse<MessageCenterPrivateResult> doInBackground(Void... params) {
                return fetch(params);
            }
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }

    /**
     * 获取最新系统消息，评论回复
     * @param replyTime
     * @param notifyTime
     * @param systemTime
     * @param callback
     */
    @Override
    public void getMessageCenterSystemReply(final long replyTime,final long notifyTime,final int systemTime, final ValueCallback2<MessageCenterSystemReplyResult> callback) {
        // Carries three values; systemTime is an int while the other two stay long, and all three
        // reach getMessageSystemReply in that order.
        AsyncTask<Void, Void, ApiResponse<MessageCenterSystemReplyResult>> loadData = new AsyncTask<Void, Void, ApiResponse<MessageCenterSystemReplyResult>>() {
            protected ApiResponse<MessageCenterSystemReplyResult> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                // The cookies are read inside the worker thread just before this call, like every
                // other read method.
                return apiService.getMessageSystemReply(getCookieMap(),replyTime,notifyTime,systemTime);
            }

            protected void deliver(ApiResponse<MessageCenterSystemReplyResult> model) {
                if (callback != null && callback.isCancelled()) return;
                if(callback!=null && model!=null ) {
                    if (model.isSuccess()) {
                        callback.onSuccess2(model.getResult());
                    } else {
                        callback.onFailure(model.getCode(), model.getMsg());
                    }
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<MessageCenterSystemReplyResult> model) {
                deliver(model);
            }

            @Override
            protected ApiResponse<MessageCenterSystemReplyResult> doInBackground(Void... params) {
                return fetch(params);
            }
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }

    /**
     * 获取评论和通知消息
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    @Override
    public void getMessageListNotify(final long pageNo, final long pageSize, final ValueCallback2<MessageListNotifyResult> callback) {
        // Paged variant: pageNo and pageSize go straight to the service with no range check, so
        // zero or negative values reach getMessageNotifyList unchanged.
        AsyncTask<Void, Void, ApiResponse<MessageListNotifyResult>> loadData = new AsyncTask<Void, Void, ApiResponse<MessageListNotifyResult>>() {
            protected ApiResponse<MessageListNotifyResult> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                return apiService.getMessageNotifyList(getCookieMap(), pageNo, pageSize);
            }

            protected void deliver(ApiResponse<MessageListNotifyResult> model) {
                if (callback != null && callback.isCancelled()) return;
                if(callback!=null && model!=null ) {
                    if (model.isSuccess()) {
                        callback.onSuccess2(model.getResult());
                    } else {
                        callback.onFailure(model.getCode(), model.getMsg());
                    }
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<MessageListNotifyResult> model) {
                deliver(model);
            }

            @Override
            protected ApiResponse<MessageListNotifyResult> doInBackground(Void... params) {
                return fetch(params);
            }
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }

    /**
     * 获取最新私信列表
     * @param pageNo
     * @param callback
     */
    @Override
    public void getMessageListPrivate(final long pageNo, final ValueCallback2<MessageListPrivateResult> callback) {
        // Only a page number is sent; the page size is left to getMessagePrivateList.
        AsyncTask<Void, Void, ApiResponse<MessageListPrivateResult>> loadData = new AsyncTask<Void, Void, ApiResponse<MessageListPrivateResult>>() {
            protected ApiResponse<MessageListPrivateResult> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                return apiService.getMessagePrivateList(getCookieMap(), pageNo);
            }

            protected void deliver(ApiResponse<MessageListPrivateResult> model) {
                if (callback != null && callback.isCancelled()) return;
                if(callback!=null && model!=null ) {
                    if (model.isSuccess()) {
                        callback.onSuccess2(model.getResult());
                    } else {
                        callback.onFailure(model.getCode(), model.getMsg());
                    }
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<MessageListPrivateResult> model) {
                deliver(model);
            }

            @Override
            protected ApiResponse<MessageListPrivateResult> doInBackground(Void... params) {
                return fetch(params);
            }
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }

    /**
     * 获取聊天记录
     * @param pageNo
     * @param pageSize
     * @param anotherId
     * @param callback
     */
    @Override
    public void getChatRecords(final long pageNo, final long pageSize, final long anotherId, final ValueCallback2<MessageListPrivateResult> callback) {
        // Returns the same MessageListPrivateResult type as getMessageListPrivate, so one callback
        // type can serve both the private list and this history.
        AsyncTask<Void, Void, ApiResponse<MessageListPrivateResult>> loadData = new AsyncTask<Void, Void, ApiResponse<MessageListPrivateResult>>() {
            protected ApiResponse<MessageListPrivateResult> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                // anotherId travels with the paging values to getMessagePrivateHistory; the order
                // here is page, size, then anotherId.
                return apiService.getMessagePrivateHistory(getCookieMap(), pageNo, pageSize, anotherId);
            }

            protected void deliver(ApiResponse<MessageListPrivateResult> model) {
                if (callback != null && callback.isCancelled()) return;
                if(callback!=null && model!=null ) {
                    if (model.isSuccess()) {
                        callback.onSuccess2(model.getResult());
                    } else {
                        callback.onFailure(model.getCode(), model.getMsg());
                    }
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<MessageListPrivateResult> model) {
                deliver(model);
            }

            @Override
            protected ApiResponse<MessageListPrivateResult> doInBackground(Void... params) {
                return fetch(params);
            }
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }

    /**
     * 获取系统消息列表
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    @Override
    public void getMessageListSystem(final long pageNo, final long pageSize, final ValueCallback2<MessageListSystemResult> callback) {
        // Paged like getMessageListNotify, with the payload typed as MessageListSystemResult.
        AsyncTask<Void, Void, ApiResponse<MessageListSystemResult>> loadData = new AsyncTask<Void, Void, ApiResponse<MessageListSystemResult>>() {
            protected ApiResponse<MessageListSystemResult> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                // As with the other lists, the paging values are not validated before the call.
                return apiService.getMessageSystemList(getCookieMap(), pageNo, pageSize);
            }

            protected void deliver(ApiResponse<MessageListSystemResult> model) {
                if (callback != null && callback.isCancelled()) return;
                if(callback!=null && model!=null ) {
                    if (model.isSuccess()) {
                        callback.onSuccess2(model.getResult());
                    } else {
                        callback.onFailure(model.getCode(), model.getMsg());
                    }
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<MessageListSystemResult> model) {
                deliver(model);
            }

            @Override
            protected ApiResponse<MessageListSystemResult> doInBackground(Void... params) {
                return fetch(params);
            }
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }

    /**
     * 获取回复列表
     * @param pageNo
     * @param pageSize
     * @param type
     * @param callback
     */
    @Override
    public void getMessageListReply(final long pageNo, final long pageSize, final int type, final ValueCallback2<MessageListReplyResult> callback) {
        // Adds an int type to the paging values; it is forwarded without any check on its range.
        AsyncTask<Void, Void, ApiResponse<MessageListReplyResult>> loadData = new AsyncTask<Void, Void, ApiResponse<MessageListReplyResult>>() {
            protected ApiResponse<MessageListReplyResult> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                // The arguments reach getMessageReplyList in the order cookies, pageNo, pageSize,
                // type.
                return apiService.getMessageReplyList(getCookieMap(), pageNo, pageSize, type);
            }

            protected void deliver(ApiResponse<MessageListReplyResult> model) {
                if (callback != null && callback.isCancelled()) return;
                if(callback!=null && model!=null ) {
                    if (model.isSuccess()) {
                        callback.onSuccess2(model.getResult());
                    } else {
                        callback.onFailure(model.getCode(), model.getMsg());
                    }
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<MessageListReplyResult> model) {
                deliver(model);
            }

            @Override
            protected ApiResponse<MessageListReplyResult> doInBackground(Void... params) {
                return fetch(params);
            }
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }

    /**
     * 发送私信
     * @param cookie
     * @param timeStamp
     * @param uid
     * @param content
     * @param interceptId
     * @param callback
     */
    @Override
    public void sendPrivateMessage(final Map<String, ?> cookie, final String timeStamp, final long uid, final String content, final long interceptId, final ValueCallback2<MessagePrivateSendResponeEntity> callback) {
        // Unlike the read methods, no preferences are read here; everything the request needs
        // comes from the caller.
        AsyncTask<Void, Void, ApiResponse<MessagePrivateSendResponeEntity>> loadData = new AsyncTask<Void, Void, ApiResponse<MessagePrivateSendResponeEntity>>() {
            protected ApiResponse<MessagePrivateSendResponeEntity> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                // The caller's cookie map and String timeStamp are sent as given, so a null or
                // outdated map reaches the service unchanged.
                return apiService.sendPrivateMessage(cookie, timeStamp, uid, content, interceptId);
            }

            protected void deliver(ApiResponse<MessagePrivateSendResponeEntity> model) {
                if (callback != null && callback.isCancelled()) return;
                if(callback!=null && model!=null ) {
                    if (model.isSuccess()) {
                        // On success the send response entity from getResult is what onSuccess2
                        // receives.
                        callback.onSuccess2(model.getResult());
                    } else {
                        callback.onFailure(model.getCode(), model.getMsg());
                    }
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<MessagePrivateSendResponeEntity> model) {
                deliver(model);
            }

            @Override
            protected ApiResponse<MessagePrivateSendResponeEntity> doInBackground(Void... params) {
                return fetch(params);
            }
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }

    @Override
    public void deleteSystemMessage(final Map<String, ?> cookie, final String timeStamp, final long id, final String data, final ValueCallback2<JSONObject> callback) {
        // The payload is a JSONObject; on success the caller receives whatever object the service
        // placed in the response.
        AsyncTask<Void, Void, ApiResponse<JSONObject>> loadData = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {
            protected ApiResponse<JSONObject> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                // deleteSystemMessages gets the caller's cookie, timeStamp, id and data string in
                // that order.
                return apiService.deleteSystemMessages(cookie, timeStamp, id, data);
            }

            protected void deliver(ApiResponse<JSONObject> model) {
                if (callback != null && callback.isCancelled()) return;
                if(callback!=null && model!=null ) {
                    if (model.isSuccess()) {
                        callback.onSuccess2(model.getResult());
                    } else {
                        callback.onFailure(model.getCode(), model.getMsg());
                    }
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<JSONObject> model) {
                deliver(model);
            }

            @Override
            protected ApiResponse<JSONObject> doInBackground(Void... params) {
                return fetch(params);
            }
        };
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }

    @Override
    public void deleteReplyMessage(final Map<String, ?> cookie, final String timeStamp, final long id, final String data, final ValueCallback2<JSONObject> callback) {
        AsyncTask<Void, Void, ApiResponse<JSONObject>> loadData = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {
            protected ApiResponse<JSONObject> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                // Calls deleteNormalMessages; the arguments match deleteSystemMessage, and only
                // this service call differs.
                return apiService.deleteNormalMessages(cookie, timeStamp, id, data);
            }

            protected void deliver(ApiResponse<JSONObject> model) {
                if (callback != null && callback.isCancelled()) return;
                if(callback!=null && model!=null ) {
                    if (model.isSuccess()) {
                        callback.onSuccess2(model.getResult());
                    } else {
                        callback.onFailure(model.getCode(), model.getMsg());
                    }
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<JSONObject> model) {
                deliver(model);
            }

            @Override
            protected ApiResponse<JSONObject> doInBackground(Void... params) {
                return fetch(params);
            }
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }

    @Override
    public void deletePrivateMessage(final Map<String, ?> cookie, final String timeStamp, final long id, final int type, final String data, final ValueCallback2<JSONObject> callback) {
        AsyncTask<Void, Void, ApiResponse<JSONObject>> loadData = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {
            protected ApiResponse<JSONObject> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                // Calls setMessageRead on the service, passing the extra type value between id and
                // data.
                return apiService.setMessageRead(cookie, timeStamp, id, type, data);
            }

            protected void deliver(ApiResponse<JSONObject> model) {
                if (callback != null && callback.isCancelled()) return;
                if(callback!=null && model!=null ) {
                    if (model.isSuccess()) {
                        callback.onSuccess2(model.getResult());
                    } else {
                        callback.onFailure(model.getCode(), model.getMsg());
                    }
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<JSONObject> model) {
                deliver(model);
            }

            @Override
            protected ApiResponse<JSONObject> doInBackground(Void... params) {
                return fetch(params);
            }
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }

    /**
     * 获取登录用户消息数
     * @param timeStamp
     * @param callback
     */
    @Override
    public void getUserMessageCounts(final long timeStamp, final ValueCallback2<MessageGlobalCounts> callback) {
        // Reads the stored cookies like the other read methods and pairs them with a long
        // timestamp.
        AsyncTask<Void, Void, ApiResponse<MessageGlobalCounts>> loadData = new AsyncTask<Void, Void, ApiResponse<MessageGlobalCounts>>() {
            protected ApiResponse<MessageGlobalCounts> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                // The payload of a successful MessageGlobalCounts response is what reaches
                // onSuccess2.
                return apiService.getMessageGlobalInfo(getCookieMap(), timeStamp);
            }

            protected void deliver(ApiResponse<MessageGlobalCounts> model) {
                if (callback != null && callback.isCancelled()) return;
                if(callback!=null && model!=null ) {
                    if (model.isSuccess()) {
                        callback.onSuccess2(model.getResult());
                    } else {
                        callback.onFailure(model.getCode(), model.getMsg());
                    }
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<MessageGlobalCounts> model) {
                deliver(model);
            }

            @Override
            protected ApiResponse<MessageGlobalCounts> doInBackground(Void... params) {
                return fetch(params);
            }
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }

    /**
     * 获取全局消息数，回调收到完整响应
     * @param callback
     */
    @Override
    public void getGlobalCounts(final ValueCallback2<ApiResponse<MessageGlobalCounts>> callback) {
        // The callback's value type is the whole ApiResponse, not just MessageGlobalCounts, which
        // changes how deliver reports.
        AsyncTask<Void, Void, ApiResponse<MessageGlobalCounts>> loadData = new AsyncTask<Void, Void, ApiResponse<MessageGlobalCounts>>() {
            protected ApiResponse<MessageGlobalCounts> fetch(Void... args) {
                if (callback != null && callback.isCancelled()) return null;
                // Calls getMessageGlobalInfoV2, which takes only the cookies and no timestamp.
                return apiService.getMessageGlobalInfoV2(getCookieMap());
            }

            protected void deliver(ApiResponse<MessageGlobalCounts> model) {
                if (callback != null && callback.isCancelled()) return;
                // Only cancellation or a null response suppresses the callback here.
                if(callback!=null && model!=null ) {
                    // The whole response goes to onSuccess2 whether isSuccess is true or not, and
                    // onFailure is never called, so the callback has to check isSuccess, getCode
                    // and getMsg itself.
                    callback.onSuccess2(model);
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<MessageGlobalCounts> model) {
                deliver(model);
            }

            @Override
            protected ApiResponse<MessageGlobalCounts> doInBackground(Void... params) {
                return fetch(params);
            }
        };

        // On Honeycomb and newer this task also runs on the shared static executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadData.execute();
        else
            loadData.executeOnExecutor(executor);
    }
}
