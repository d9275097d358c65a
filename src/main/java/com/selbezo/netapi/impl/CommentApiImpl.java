/*
 * Wraps the server's comment endpoints behind CommentApi: listing comments and replies,
 * submitting, replying, liking, rating, reporting, deleting and checking comments. Each method
 * builds either a URL path or a flat key/value form array and hands it, with a Gson TypeToken
 * type, to the shared HttpEngine client, which returns the parsed response. Most methods catch any
 * exception and return a synthetic ApiResponse with code 502 and a fixed message, so their callers
 * get a non-null result. reportComment and getReportStatus instead parse a raw response string
 * with Gson and return null on an empty body or on failure, and deleteComment catches only
 * IOException. The only state is the client, set once in the constructor.
 */
package com.selbezo.netapi.impl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.model.entity.CommentCheckEntity;
import com.selbezo.model.entity.CommentFunctionStatus;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.result.CommentLikeNumResult;
import com.selbezo.model.result.CommentListResult;
import com.selbezo.model.result.CommentRateSubmitResult;
import com.selbezo.model.result.CommentReplyLikeResult;
import com.selbezo.model.result.CommentReplyResult;
import com.selbezo.model.result.CommentSubmitResult;
import com.selbezo.netapi.CommentApi;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论模块 API 实现
 */
public class CommentApiImpl implements CommentApi {

    private static final String TAG = "CommentApiImpl";
    /**
     * Every request in this class goes through this engine, and nothing here reassigns it after
     * construction.
     */
    private HttpEngine client;

    public CommentApiImpl() {
        // Taken from HttpEngine.getInstance(), so the instance depends on whatever that factory
        // returns at construction time.
        this.client = HttpEngine.getInstance();
    }

    /**
     * 获取评论列表
     *
     * @param objectId        对象ID
     * @param curpage         页码
     * @param commentSubjectType 评论主题类型
     */
    @Override
    public ApiResponse<CommentListResult> getCommentList(long objectId, int curpage, int commentSubjectType) {
        // The anonymous TypeToken subclass keeps the full generic type
        // ApiResponse<CommentListResult> at runtime despite erasure, so the client can deserialize
        // the nested result type.
        Type type = new TypeToken<ApiResponse<CommentListResult>>(){}.getType();
        try {
            // Values are concatenated without encoding, e.g. objectId 123, curpage 2,
            // commentSubjectType 1 gives "/commentsV3/1/view-123-2-20-1.html", with 20 as a fixed
            // segment.
            String apiPath = "/commentsV3/1/view-" + objectId + "-" + curpage + "-20-" + commentSubjectType + ".html";
            // The GET methods pass a bare path, while the POST methods wrap theirs with
            // HttpEngine.toApiUrl first.
            return client.getJson(apiPath, null, type);
        } catch (Exception e) {
            Log.e(TAG, "commentsLists error: " + e);
            // Any failure, parsing included, is turned into this 502 response instead of being
            // thrown.
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    /**
     * 获取VIP评论列表
     *
     * @param objectId        对象ID
     * @param curpage         页码
     * @param commentSubjectType 评论主题类型
     * @param isVip           拼入路径的 VIP 参数
     */
    @Override
    public ApiResponse<CommentListResult> getVipCommentList(long objectId, int curpage, int commentSubjectType, int isVip) {
        Type type = new TypeToken<ApiResponse<CommentListResult>>(){}.getType();
        try {
            // isVip takes the slot that holds the fixed 20 in getCommentList, e.g. objectId 123,
            // curpage 2, isVip 1, commentSubjectType 3 gives
            // "/commentsV3/1/viewVip-123-2-1-3.html".
            String apiPath = "/commentsV3/1/viewVip-" + objectId + "-" + curpage + String.format("-%d-", isVip) + commentSubjectType + ".html";
            return client.getJson(apiPath, null, type);
        } catch (Exception e) {
            Log.e(TAG, "vip commentsLists error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    /**
     * 提交评论
     *
     * @param cookieHeaders   Cookie请求头
     * @param token           令牌
     * @param userId          用户ID
     * @param beCommentId     被评论的评论id
     * @param blueId          主题对象ID
     * @param commentSubjectType 评论主题类型
     * @param content         评论内容
     */
    @Override
    public ApiResponse<CommentSubmitResult> submitComment(Map<String, ?> cookieHeaders, String token, long userId, long beCommentId, String blueId, int commentSubjectType, String content) {
        Type type = new TypeToken<ApiResponse<CommentSubmitResult>>(){}.getType();
        try {
            // Form fields are a flat array of alternating name and value, so pairs must stay
            // aligned. Numbers are sent as strings, and beCommentId goes out under the name
            // beCmtId.
            Object[] formParams = new Object[]{
                "objectId", blueId,
                "beCmtId", String.valueOf(beCommentId),
                "commentSubjectType", String.valueOf(commentSubjectType),
                "content", content
            };
            // Cookies, token and userId are passed to postJson as separate arguments rather than
            // as form fields.
            return client.postJson(cookieHeaders, token, userId, HttpEngine.toApiUrl("/comments/addComment"), type, formParams);
        } catch (Exception e) {
            Log.e(TAG, "commentsSubmits error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    /**
     * 点赞评论
     *
     * @param cookieHeaders   Cookie请求头
     * @param token           令牌
     * @param userId          用户ID
     * @param objectId        对象ID
     * @param commentId       评论ID
     */
    @Override
    public ApiResponse<JSONObject> likeComment(Map<String, ?> cookieHeaders, String token, long userId, String objectId, String commentId) {
        Type type = new TypeToken<ApiResponse<JSONObject>>(){}.getType();
        try {
            Object[] formParams = new Object[]{
                "objectId", objectId,
                "commentId", commentId
            };
            // The ids are already strings and are passed through unchanged, with no numeric
            // conversion.
            return client.postJson(cookieHeaders, token, userId, HttpEngine.toApiUrl("/comments/lightComment"), type, formParams);
        } catch (Exception e) {
            Log.e(TAG, "commentsLike error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    /**
     * 点赞评论回复内容
     *
     * @param cookieHeaders   Cookie请求头
     * @param token           令牌
     * @param userId          用户ID
     * @param commentId       评论ID
     * @param replyId         回复评论内容ID
     */
    @Override
    public ApiResponse<CommentReplyLikeResult> likeReply(Map<String, ?> cookieHeaders, String token, long userId, String commentId, String replyId) {
        Type type = new TypeToken<ApiResponse<CommentReplyLikeResult>>(){}.getType();
        try {
            Object[] formParams = new Object[]{
                "commentId", commentId,
                "replyId", replyId
            };
            // Like likeComment, but it posts commentId and replyId to the reply endpoint and
            // parses a CommentReplyLikeResult.
            return client.postJson(cookieHeaders, token, userId, HttpEngine.toApiUrl("/comments/lightReply"), type, formParams);
        } catch (Exception e) {
            Log.e(TAG, "commentsReplyLike error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    /**
     * 统计对象评论点赞数量
     *
     * @param cookieHeaders   Cookie请求头
     * @param token           令牌
     * @param userId          用户ID
     * @param objectId        对象ID
     * @param subjectType     主题类型（拼入路径）
     */
    @Override
    public ApiResponse<CommentLikeNumResult> getCommentLikeNum(Map<String, ?> cookieHeaders, String token, long userId, String objectId, String subjectType) {
        Type type = new TypeToken<ApiResponse<CommentLikeNumResult>>(){}.getType();
        try {
            // subjectType and objectId are joined into the path, e.g. subjectType "2" and objectId
            // "88" give "/stat/2/1/88.html". No form fields are sent with the POST.
            String apiPath = "/stat/" + subjectType + "/1/" + objectId + ".html";
            return client.postJson(cookieHeaders, token, userId, HttpEngine.toApiUrl(apiPath), type);
        } catch (Exception e) {
            Log.e(TAG, "commentsLikeNum error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    /**
     * 获取评论回复
     *
     * @param commentId 评论ID
     * @param currpage  页码
     */
    @Override
    public ApiResponse<CommentReplyResult> getReplies(long commentId, int currpage) {
        Type type = new TypeToken<ApiResponse<CommentReplyResult>>(){}.getType();
        try {
            // The field order here differs from the list endpoints: commentId, then the fixed 20,
            // then the page, e.g. commentId 5 and currpage 3 give "/comments/replies-5-20-3.html".
            String apiPath = "/comments/replies-" + commentId + "-20-" + currpage + ".html";
            return client.getJson(apiPath, null, type);
        } catch (Exception e) {
            Log.e(TAG, "commentsReply error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    /**
     * 回复评论
     *
     * @param cookieHeaders   Cookie请求头
     * @param token           令牌
     * @param userId          用户ID
     * @param topicId         对象ID
     * @param commentId       评论ID
     * @param beReplyId       被回复评论回复内容ID
     * @param replyContent    回复内容
     */
    @Override
    public ApiResponse<CommentReplyResult> replyComment(Map<String, ?> cookieHeaders, String token, long userId, String topicId, String commentId, String beReplyId, String replyContent) {
        Type type = new TypeToken<ApiResponse<CommentReplyResult>>(){}.getType();
        try {
            // beReplyId identifies the reply being answered, while commentId names the parent
            // comment of the thread.
            Object[] formParams = new Object[]{
                "objectId", topicId,
                "commentId", commentId,
                "beReplyId", beReplyId,
                "replyContent", replyContent
            };
            return client.postJson(cookieHeaders, token, userId, HttpEngine.toApiUrl("/comments/replyComment"), type, formParams);
        } catch (Exception e) {
            Log.e(TAG, "commentsReply error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    /**
     * 举报评论或回复（replyId 小于 0 时举报评论）
     *
     * @param cookieHeaders   Cookie请求头
     * @param token           令牌
     * @param userId          用户ID
     * @param commentId       评论ID
     * @param replyId         回复ID
     * @param informTypes     举报类型
     * @param validateCode    校验码
     */
    @Override
    public BaseRespone reportComment(Map<String, ?> cookieHeaders, String token, long userId, long commentId, long replyId, String informTypes, String validateCode) {
        new TypeToken<BaseRespone>(){}.getType();
        try {
            // Unlike the postJson callers, this method puts token and userId into the form body
            // itself, and client.post receives only the cookie headers besides.
            Object[] formParams = new Object[]{
                "token", token,
                "userId", String.valueOf(userId),
                "commentId", String.valueOf(commentId),
                "replyId", String.valueOf(replyId),
                "informTypes", informTypes,
                "validateCode", validateCode
            };
            String url;
            // A negative replyId selects the comment endpoint. Zero or more selects the reply
            // endpoint, e.g. -1 reports the comment and 7 reports reply 7. replyId is sent in the
            // form in both cases.
            if(replyId < 0){
                url = HttpEngine.toApiUrl("/comments/informComment");
            } else {
                url = HttpEngine.toApiUrl("/comments/informReply");
            }
            // client.post yields the raw body string, which is parsed here rather than by the
            // client.
            String result = client.post(cookieHeaders, url, formParams);
            // A null or empty body skips parsing and falls through to return null, as does any
            // exception, so callers must null-check.
            if(result != null && !result.isEmpty()){
                return new Gson().fromJson(result, new TypeToken<BaseRespone>(){}.getType());
            }
        } catch (Exception e) {
            Log.e(TAG, "commentsReply error: " + e);
        }
        return null;
    }

    /**
     * 获取举报功能状态
     */
    @Override
    public ApiResponse<CommentFunctionStatus> getReportStatus(Map<String, ?> cookieHeaders, String token, long userId) {
        try {
            Object[] formParams = new Object[]{
                "userId", String.valueOf(userId),
                "token", token
            };
            // A GET that carries userId and token as parameters together with the cookie headers,
            // and returns the raw body for local parsing.
            String result = client.get(cookieHeaders, HttpEngine.toApiUrl("/comments/inform/edit"), formParams);
            if(result != null && !result.isEmpty()){
                // The body is parsed straight into ApiResponse<CommentFunctionStatus>. An empty
                // body or an exception leads to the null return below.
                return new Gson().fromJson(result, new TypeToken<ApiResponse<CommentFunctionStatus>>(){}.getType());
            }
        } catch (Exception e) {
            Log.e(TAG, "commentsReply error: " + e);
        }
        return null;
    }

    /**
     * 评分
     *
     * @param cookieHeaders   Cookie请求头
     * @param token           令牌
     * @param userId          用户ID
     * @param blueId          对象ID
     * @param commentSubjectType 评论主题类型
     * @param content         评论内容
     * @param ratingScore     评分
     */
    @Override
    public ApiResponse<CommentRateSubmitResult> rateComment(Map<String, ?> cookieHeaders, String token, long userId, String blueId, int commentSubjectType, String content, int ratingScore) {
        Type type = new TypeToken<ApiResponse<CommentRateSubmitResult>>(){}.getType();
        try {
            Object[] formParams = new Object[]{
                "objectId", blueId,
                "commentSubjectType", String.valueOf(commentSubjectType),
                "content", content,
                "ratingScore", String.valueOf(ratingScore)
            };
            // ratingScore is sent as a string with no range check here, so its bounds are left to
            // the server.
            return client.postJson(cookieHeaders, token, userId, HttpEngine.toApiUrl("/comments/rateComment"), type, formParams);
        } catch (Exception e) {
            Log.e(TAG, "commentsRateSubmits error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    /**
     * 验证评论是否存在
     */
    @Override
    public ApiResponse<CommentCheckEntity> checkCommentExists(long commentId) {
        try {
            Object[] formParams = new Object[]{"commentId", String.valueOf(commentId)};
            Type type = new TypeToken<ApiResponse<CommentCheckEntity>>(){}.getType();
            try {
                // The id goes into the query string, e.g. commentId 42 gives
                // "/comments/checkComment?commentId=42". A failure in this call is logged and
                // returned as the 502 response.
                return client.getJson("/comments/checkComment?commentId=" + commentId, null, type);
            } catch (Exception e) {
                Log.e(TAG, "commentsCheckExists error: " + e);
                return new ApiResponse<>(502, "连接服务器失败");
            }
        } catch (Exception e) {
            Log.e(TAG, "commentsCheckExists error: " + e);
            return null;
        }
    }

    /**
     * 删除评论
     *
     * @param cookieHeaders   Cookie请求头
     * @param token           令牌
     * @param userId          用户ID
     * @param commentId       评论ID
     */
    @Override
    public BaseRespone deleteComment(Map<String, String> cookieHeaders, String token, long userId, long commentId) {
        Type type = new TypeToken<BaseRespone>(){}.getType();
        try {
            // userId and commentId are sent as string values in a map, which postJson2 takes in
            // place of the flat arrays used elsewhere.
            Map<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(userId));
            params.put("commentId", String.valueOf(commentId));
            // Only IOException is caught here, so any other exception reaches the caller. On an
            // IOException the method returns null.
            return client.postJson2(HttpEngine.toApiUrl("/comments/deleteComment"), params, type, cookieHeaders);
        } catch (IOException e) {
            Log.e(TAG, "commentsDelete error: " + e);
            return null;
        }
    }
}
