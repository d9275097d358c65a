/*
 * Implements the message-center calls of MessageApiService by turning each request into a server
 * path and handing it to the shared HttpEngine singleton. Read calls build a relative path with
 * their arguments joined by hyphens, then call getJson with the caller's headers. Write calls pass
 * a flat key/value array, plus the caller's sign and time, to postJson against a URL from
 * HttpEngine.toApiUrl. Each method captures its full generic reply type with a Gson TypeToken so
 * the reply is read as ApiResponse of the right entity. An exception inside a request is logged
 * and replaced by an ApiResponse with code 502 and a fixed message.
 */
package com.selbezo.netapi.impl;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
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
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class MessageCenterApiImpl implements MessageApiService {

	/**
	 * Set once in the constructor and shared by every method of this instance.
	 */
	private HttpEngine client;

	public MessageCenterApiImpl() {
		client = HttpEngine.getInstance();
	}

	@Override
	public ApiResponse<MessageCenterNotifyResult> getMessageNotify(
			Map<String, String> headers, long latstTime, long pageSize) {
		// An anonymous TypeToken subclass keeps the generic argument past erasure, so getJson
		// receives ApiResponse<MessageCenterNotifyResult> rather than a raw ApiResponse.
		Type typeof = new TypeToken<ApiResponse<MessageCenterNotifyResult>>(){}.getType();
		try{
			// The indexByType segment is fixed at 1 here; e.g. latstTime=0, pageSize=20 gives
			// /msg/1/notifyCenter/indexByType-1-0-20.html.
			String url = "/msg/1/notifyCenter/indexByType-1-" + latstTime + "-" + pageSize  + ".html";
			return client.getJson(url, null, typeof, headers);
		}catch(Exception e){
			Log.e("MessgaeCenterApiImpl", "getMessageNotify error: " + e);
		}
		// Reached only when the request threw; the failure is not rethrown, so callers must check
		// the response code.
		return new ApiResponse(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<MessageCenterPrivateResult> getMessagePrivate(
			Map<String, String> headers, long latstTime, long pageSize) {
		Type typeof = new TypeToken<ApiResponse<MessageCenterPrivateResult>>(){}.getType();
		try{
			// Same endpoint as getMessageNotify with the type segment fixed at 4.
			String url = "/msg/1/notifyCenter/indexByType-4-" + latstTime + "-" + pageSize  + ".html";
			return client.getJson(url, null, typeof, headers);
		} catch (Exception e){
			Log.e("MessgaeCenterApiImpl", "getMessagePrivate error: " + e);
		}
		return new ApiResponse(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<MessageCenterSystemReplyResult> getMessageSystemReply(
			Map<String, String> headers,  long latstTime, long pageSize, int type) {
		Type typeof = new TypeToken<ApiResponse<MessageCenterSystemReplyResult>>() {
		}.getType();
		try {
			// The caller chooses the type segment; e.g. type=2, latstTime=0, pageSize=10 gives
			// indexByType-2-0-10.html.
			String url = "/msg/1/notifyCenter/indexByType-" + type + "-" + latstTime + "-" + pageSize + ".html";
			return client.getJson(url, null, typeof, headers);
		} catch (Exception e) {
			Log.e("MessgaeCenterApiImpl", "getMessageSystemReply error: " + e);
		}
		return new ApiResponse(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<MessageListNotifyResult> getMessageNotifyList(
			Map<String, String> headers, long latstTime, long pageSize) {
		Type typeof = new TypeToken<ApiResponse<MessageListNotifyResult>>() {}.getType();
		try {
			String url = "/msg/1/notify/list-" + latstTime + "-" + pageSize + ".html";
			return client.getJson(url, null, typeof, headers);
		} catch (Exception e) {
			Log.e("MessgaeCenterApiImpl", "getMessageNotifyList error: " + e);
		}
		return new ApiResponse(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<MessageListPrivateResult> getMessagePrivateList(
			Map<String, String> headers, long sendUserId) {
		Type typeof = new TypeToken<ApiResponse<MessageListPrivateResult>>() {}.getType();
		try{
			// sendUserId goes in the query string, and no paging arguments are sent.
			String url = "/msg/1/private/list.html?" + "sendUserId=" + sendUserId;
			return client.getJson(url, null, typeof, headers);
		}catch (Exception e){
			Log.e("MessgaeCenterApiImpl", "getMessagePrivateList error: " + e);
		}
		return new ApiResponse(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<MessageListPrivateResult> getMessagePrivateHistory(
			Map<String, String> headers, long startId, long size, long sendUserId) {
		Type typeof = new TypeToken<ApiResponse<MessageListPrivateResult>>() {}.getType();
		try {
			// Paging is in the path and the peer user is in the query; e.g. startId=100, size=20,
			// sendUserId=7 gives /msg/1/private/historyList-100-20.html?sendUserId=7.
			String url = "/msg/1/private/historyList-" + startId + "-" + size + ".html?" + "sendUserId=" + sendUserId;
			return client.getJson(url, null, typeof, headers);
		} catch (Exception e) {
			Log.e("MessgaeCenterApiImpl", "getMessagePrivateList error: " + e);
		}
		return new ApiResponse(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<MessagePrivateSendResponeEntity> sendPrivateMessage(Map<String, ?> headers, String sign, long time, String msg, long toUserId) {
		Type typeof= new TypeToken<ApiResponse<MessagePrivateSendResponeEntity>>(){}.getType();
		// Entries alternate key then value; toUserId is converted to a String before it is sent.
		Object[] keyValues = new Object[]{"receiveUserId", String.valueOf(toUserId), "content", msg};
		try {
			// POST calls resolve their endpoint through toApiUrl and carry the caller's sign and
			// time, unlike the GET methods, which pass a relative path.
			return client.postJson(headers, sign, time, HttpEngine.toApiUrl("/msg/1/private/sendPrivateMsg.do"), typeof, keyValues);
		} catch (Exception e) {
			Log.e("MessgaeCenterApiImpl", "sendMessagePrivateList error: " + e);
		}
		return new ApiResponse(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<MessageListSystemResult> getMessageSystemList(
			Map<String, String> headers, long startId, long size) {
		Type typeof = new TypeToken<ApiResponse<MessageListSystemResult>>() {}.getType();
		try {
			String url = "/msg/1/system/list-" + startId + "-" + size + ".html";
			return client.getJson(url, null, typeof, headers);
		} catch (Exception e) {
			Log.e("MessgaeCenterApiImpl", "getMessageSystemList error: " + e);
		}
		return new ApiResponse(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<MessageListReplyResult> getMessageReplyList(
			Map<String, String> headers, long startId, long size, int type) {
		Type typeof = new TypeToken<ApiResponse<MessageListReplyResult>>() {}.getType();
		try {
			// The biz path takes the caller's type first; e.g. type=1, startId=0, size=20 gives
			// /msg/1/biz/list-1-0-20.html.
			String url = "/msg/1/biz/list-" + type + "-" + startId + "-" + size + ".html";
			return client.getJson(url, null, typeof, headers);
		} catch (Exception e) {
			Log.e("MessgaeCenterApiImpl", "getMessageReplyList error: " + e);
		}
		return new ApiResponse(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<JSONObject> deleteSystemMessages(Map<String, ?> headers, String sign, long time, String msgIds) {
		Type typeof = new TypeToken<ApiResponse<JSONObject>>() {
		}.getType();
		try {
			// msgIds is sent unchanged as one value, so its format is left to the caller.
			Object[] keyValues = new Object[]{"msgIds", msgIds};
			return client.postJson(headers, sign, time, HttpEngine.toApiUrl("/msg/1/system/batchDelete.do"), typeof, keyValues);
		} catch (Exception e) {
			Log.e("MessgaeCenterApiImpl", "deleteSystemMessage error: " + e);
		}
		return new ApiResponse(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<JSONObject> deleteNormalMessages(Map<String, ?> headers, String sign, long time, String msgIds) {
		Type typeof = new TypeToken<ApiResponse<JSONObject>>() {
		}.getType();
		try {
			Object[] keyValues = new Object[]{"msgIds", msgIds};
			// Same request shape as deleteSystemMessages, sent to the biz batch-delete endpoint
			// instead.
			return client.postJson(headers, sign, time, HttpEngine.toApiUrl("/msg/1/biz/batchDelete.do"), typeof, keyValues);
		} catch (Exception e) {
			Log.e("MessgaeCenterApiImpl", "deleteNormalMessage error: " + e);
		}
		return new ApiResponse(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<JSONObject> setMessageRead(Map<String, ?> headers, String sign, long time, int type, String msgIds) {
		Type typeof = new TypeToken<ApiResponse<JSONObject>>() {
		}.getType();
		try {
			Object[] keyValues = new Object[]{"msgIds", msgIds};
			// type selects a path segment rather than a form field; e.g. type=2 posts to
			// /msg/1/2/msgMarkRead.do.
			return client.postJson(headers, sign, time, HttpEngine.toApiUrl("/msg/1/" + type + "/msgMarkRead.do"), typeof, keyValues);
		} catch (Exception e) {
			Log.e("MessgaeCenterApiImpl", "setMessageRead error: " + e);
		}
		return new ApiResponse(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<MessageGlobalCounts> getMessageGlobalInfo(Map<String, String> headers, long queryTime) {
		Type typeof = new TypeToken<ApiResponse<MessageGlobalCounts>>() {}.getType();
		try {
			// queryTime travels as a query parameter, not a path segment.
			String url = "/msg/1/msgGlobalInfo?" + "queryTime=" + queryTime;
			return client.getJson(url, null, typeof, headers);
		} catch (Exception e) {
			Log.e("MessgaeCenterApiImpl", "getMessageGlobalInfo error: " + e);
		}
		return new ApiResponse(502, "连接服务器失败");
	}

    @Override
    public ApiResponse<MessageGlobalCounts> getMessageGlobalInfoV2(Map<String, String> headers) {
        Type typeof = new TypeToken<ApiResponse<MessageGlobalCounts>>() {}.getType();
        try {
            // The path carries no arguments; only the caller's headers vary between calls.
            String url = "/msg/1/msgGlobalInfoV2";
            return client.getJson(url, null, typeof, headers);
        } catch (Exception e) {
            Log.e("MessgaeCenterApiImpl", "getMessageGlobalInfoV2 error: " + e);
        }
        return new ApiResponse(502, "连接服务器失败");
    }

}
