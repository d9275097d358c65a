/*
 * Declares blocking message center calls: summary counts, notification, private, system and reply
 * lists, sending and deleting messages, and marking them read. Reads page either by latstTime and
 * pageSize or by startId and size. Writes send a sign paired with a time value alongside the
 * headers. Each call returns an ApiResponse, with raw JSONObject payloads for delete and
 * read-marking.
 */
package com.selbezo.netapi;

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
 * 消息中心接口
 */
public interface MessageApiService {

    /**
     * The getMessage summaries page by latstTime and pageSize; getMessageSystemReply adds type.
     */
    ApiResponse<MessageCenterNotifyResult> getMessageNotify( Map<String, String> headers, long latstTime, long pageSize);

    ApiResponse<MessageCenterPrivateResult> getMessagePrivate( Map<String, String> headers, long latstTime, long pageSize);

    ApiResponse<MessageCenterSystemReplyResult> getMessageSystemReply( Map<String, String> headers,  long latstTime, long pageSize, int type);

    ApiResponse<MessageListNotifyResult> getMessageNotifyList( Map<String, String> headers, long latstTime, long pageSize);

    /**
     * Takes only sendUserId; getMessagePrivateHistory adds startId and size for paging.
     */
    ApiResponse<MessageListPrivateResult> getMessagePrivateList( Map<String, String> headers, long sendUserId);

    ApiResponse<MessageListPrivateResult> getMessagePrivateHistory( Map<String, String> headers, long startId, long size, long sendUserId);

    /**
     * Sign-based writes take Map<String, ?> headers, unlike the Map<String, String> used on reads.
     */
    ApiResponse<MessagePrivateSendResponeEntity> sendPrivateMessage(Map<String, ?> headers, String sign, long time, String msg, long toUserId);

    /**
     * System and reply lists page by startId and size; the reply list adds type.
     */
    ApiResponse<MessageListSystemResult> getMessageSystemList( Map<String, String> headers, long startId, long size);

    ApiResponse<MessageListReplyResult> getMessageReplyList( Map<String, String> headers, long startId, long size, int type);

    /**
     * msgIds is a single String carrying the ids to delete.
     */
    ApiResponse<JSONObject> deleteSystemMessages(Map<String, ?> headers, String sign, long time, String msgIds);

    ApiResponse<JSONObject> deleteNormalMessages(Map<String, ?> headers, String sign, long time, String msgIds);

    /**
     * type is sent with msgIds, so one call covers any message kind it names.
     */
    ApiResponse<JSONObject> setMessageRead(Map<String, ?> headers, String sign, long time, int type, String msgIds);

    /**
     * The V2 form drops queryTime and takes only headers.
     */
    ApiResponse<MessageGlobalCounts> getMessageGlobalInfo(Map<String, String> headers, long queryTime);

    ApiResponse<MessageGlobalCounts> getMessageGlobalInfoV2(Map<String, String> headers);
}
