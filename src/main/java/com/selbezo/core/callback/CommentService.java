/*
 * Asynchronous operations on comments and their replies: listing, posting, liking, reporting,
 * deleting and rating. None of them return a value; each hands its result to a callback. Plain
 * reads by id and page use ResponseCallback. Calls that also take a parameter map, a JSON string
 * and a time value report through ValueCallback2.
 */
package com.selbezo.core.callback;

import com.selbezo.core.callback.ResponseCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.CommentCheckEntity;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.result.CommentLikeNumResult;
import com.selbezo.model.result.CommentListResult;
import com.selbezo.model.result.CommentRateSubmitResult;
import com.selbezo.model.result.CommentReplyLikeResult;
import com.selbezo.model.result.CommentReplyResult;
import com.selbezo.model.result.CommentSubmitResult;
import com.selbezo.netapi.response.ApiResponse;
import java.util.Map;
import org.json.JSONObject;

/**
 * 评论的异步服务接口
 */
public interface CommentService {

    /**
     * Lists one page of comments for a post; getCommentListPaged takes an isVipTopic value as
     * well.
     */
    void getCommentList(long postId, int page, int pageSize, ResponseCallback<CommentListResult> callback);

    /**
     * Posts a comment on the given post. The map, JSON string and time travel with the request,
     * together with the source URL, equipment type and ip.
     */
    void submitComment( Map<String, ?> params, String jsonStr, long time, long postId, String fromUrl, int equipmentType, String ip, ValueCallback2<CommentSubmitResult> callback);

    void getCommentExtra(Map<String, ?> params, String jsonStr, long time, String key, String commentIds, ValueCallback2<JSONObject> callback);

    /**
     * Likes a comment or one of its replies, identified by the two id strings and the user's token
     * and id; getCommentLikeCount takes the same arguments.
     */
    void likeCommentReply(Map<String, ?> params, String token, long userId, String commentId, String commentReplyId, ValueCallback2<CommentReplyLikeResult> callback);

    void getCommentLikeCount(Map<String, ?> params, String token, long userId, String commentId, String commentReplyId, ValueCallback2<CommentLikeNumResult> callback);

    void getCommentReplies(long commentId, int page, ResponseCallback<CommentReplyResult> callback);

    /**
     * Posts a reply to a comment. atIds and atNicknames are strings carrying the users mentioned
     * in it.
     */
    void submitReply(Map<String, ?> params, String jsonStr, long time, String commentId, String fromUrl, String atIds, String atNicknames, ValueCallback2<CommentReplyResult> callback);

    void reportComment(Map<String, ?> params, String jsonStr, long time, long commentId, long userId, String nickname, String content, ValueCallback2<BaseRespone> callback);

    void getFunctionStatus(Map<String, ?> params, String jsonStr, long time, ValueCallback2<ApiResponse> callback);

    void checkComment(long commentId, ValueCallback2<CommentCheckEntity> callback);

    void getCommentListPaged(long postId, int page, int pageSize, int isVipTopic, ResponseCallback<CommentListResult> callback);

    /**
     * Unlike the other calls, its parameter map is typed as String to String.
     */
    void deleteComment(Map<String, String> params, String jsonStr, long time, long commentId, ValueCallback2<BaseRespone> callback);

    /**
     * Rates through a form id, appkey and mid, with the result coming back as a
     * CommentRateSubmitResult.
     */
    void rateComment(Map<String, ?> params, String jsonStr, long time, String token, int formId, String appkey, int mid, ValueCallback2<CommentRateSubmitResult> callback);
}
