/*
 * Declares message center calls: summary reads of notifications, private messages and system
 * replies since given times, paged lists per message kind, chat history with another user, sending
 * and deleting, and unread counts. The write calls take a cookie map and a String timeStamp from
 * the caller, whereas the reads take neither. getCookieMap returns a String map of the type those
 * write calls accept. Results arrive through ValueCallback2.
 */
package com.selbezo.core.callback;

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
import com.selbezo.netapi.response.ApiResponse;
import java.util.Map;
import org.json.JSONObject;

/**
 * 消息中心的异步服务接口
 */
public interface MessageApi {

    Map<String, String> getCookieMap();

    void getMessageCenterNotify(long replyTime, long notifyTime, ValueCallback2<MessageCenterNotifyResult> callback);

    void getMessageCenterPrivate(long replyTime, long notifyTime, ValueCallback2<MessageCenterPrivateResult> callback);

    void getMessageCenterSystemReply(long replyTime,long notifyTime,int systemTime, ValueCallback2<MessageCenterSystemReplyResult> callback);

    void getMessageListNotify(long pageNo, long pageSize, ValueCallback2<MessageListNotifyResult> callback);

    /**
     * Only pageNo is passed; unlike the other list calls there is no pageSize.
     */
    void getMessageListPrivate(long pageNo, ValueCallback2<MessageListPrivateResult> callback);

    void getChatRecords(long pageNo, long pageSize, long anotherId, ValueCallback2<MessageListPrivateResult> callback);

    void getMessageListSystem(long pageNo, long pageSize, ValueCallback2<MessageListSystemResult> callback);

    void getMessageListReply(long pageNo, long pageSize, int type, ValueCallback2<MessageListReplyResult> callback);

    /**
     * interceptId is passed through as given, and the send result comes back as a
     * MessagePrivateSendResponeEntity.
     */
    void sendPrivateMessage(Map<String, ?> cookie, String timeStamp, long uid, String content, long interceptId, ValueCallback2<MessagePrivateSendResponeEntity> callback);

    void deleteSystemMessage(Map<String, ?> cookie, String timeStamp, long id, String data, ValueCallback2<JSONObject> callback);

    void deleteReplyMessage(Map<String, ?> cookie, String timeStamp, long id, String data, ValueCallback2<JSONObject> callback);

    void deletePrivateMessage(Map<String, ?> cookie, String timeStamp, long id, int type, String data, ValueCallback2<JSONObject> callback);

    /**
     * timeStamp is a long here, unlike the String timeStamp of the write calls; getGlobalCounts
     * gives the same counts wrapped in ApiResponse.
     */
    void getUserMessageCounts(long timeStamp, ValueCallback2<MessageGlobalCounts> callback);

    void getGlobalCounts(ValueCallback2<ApiResponse<MessageGlobalCounts>> callback);
}
