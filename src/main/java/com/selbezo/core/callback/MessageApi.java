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

    void getMessageListPrivate(long pageNo, ValueCallback2<MessageListPrivateResult> callback);

    void getChatRecords(long pageNo, long pageSize, long anotherId, ValueCallback2<MessageListPrivateResult> callback);

    void getMessageListSystem(long pageNo, long pageSize, ValueCallback2<MessageListSystemResult> callback);

    void getMessageListReply(long pageNo, long pageSize, int type, ValueCallback2<MessageListReplyResult> callback);

    void sendPrivateMessage(Map<String, ?> cookie, String timeStamp, long uid, String content, long interceptId, ValueCallback2<MessagePrivateSendResponeEntity> callback);

    void deleteSystemMessage(Map<String, ?> cookie, String timeStamp, long id, String data, ValueCallback2<JSONObject> callback);

    void deleteReplyMessage(Map<String, ?> cookie, String timeStamp, long id, String data, ValueCallback2<JSONObject> callback);

    void deletePrivateMessage(Map<String, ?> cookie, String timeStamp, long id, int type, String data, ValueCallback2<JSONObject> callback);

    void getUserMessageCounts(long timeStamp, ValueCallback2<MessageGlobalCounts> callback);

    void getGlobalCounts(ValueCallback2<ApiResponse<MessageGlobalCounts>> callback);

    // ---- 调用方使用的其他名字 ----
    default void fetchMessages(long p0, long p1, ValueCallback2<MessageListNotifyResult> p2) { getMessageListNotify(p0, p1, p2); }
    default void fetchNewPrivateMessages(long p0, ValueCallback2<MessageListPrivateResult> p1) { getMessageListPrivate(p0, p1); }
    default void fetchNotifyIndex(long p0, long p1, ValueCallback2<MessageCenterNotifyResult> p2) { getMessageCenterNotify(p0, p1, p2); }
    default void fetchPrivateIndex(long p0, long p1, ValueCallback2<MessageCenterPrivateResult> p2) { getMessageCenterPrivate(p0, p1, p2); }
    default void fetchPrivateMessageList(long p0, ValueCallback2<MessageListPrivateResult> p1) { getMessageListPrivate(p0, p1); }
    default void fetchPrivateMessages(long p0, long p1, long p2, ValueCallback2<MessageListPrivateResult> p3) { getChatRecords(p0, p1, p2, p3); }
    default void fetchSystemReplyIndex(long p0, long p1, int p2, ValueCallback2<MessageCenterSystemReplyResult> p3) { getMessageCenterSystemReply(p0, p1, p2, p3); }
    default void getReplyMessages(long p0, long p1, int p2, ValueCallback2<MessageListReplyResult> p3) { getMessageListReply(p0, p1, p2, p3); }
    default void getSystemReplyResult(long p0, long p1, int p2, ValueCallback2<MessageCenterSystemReplyResult> p3) { getMessageCenterSystemReply(p0, p1, p2, p3); }
    default void getUnreadCounts(long p0, ValueCallback2<MessageGlobalCounts> p1) { getUserMessageCounts(p0, p1); }
    default void reportMessagesRead(Map<String,?> p0, String p1, long p2, int p3, String p4, ValueCallback2<JSONObject> p5) { deletePrivateMessage(p0, p1, p2, p3, p4, p5); }
    default void deleteReplyMessages(Map<String,?> p0, String p1, long p2, String p3, ValueCallback2<JSONObject> p4) { deleteReplyMessage(p0, p1, p2, p3, p4); }
}
