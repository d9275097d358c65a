/*
 * Declares blocking comment calls: listing, submitting, liking, replying, reporting, rating,
 * checking and deleting. Reads take only ids and page numbers. Writes take cookie headers, a token
 * and userId, so the caller supplies session data with each one. reportComment and deleteComment
 * return BaseRespone directly; the rest use ApiResponse.
 */
package com.selbezo.netapi;

import com.selbezo.model.entity.CommentCheckEntity;
import com.selbezo.model.entity.CommentFunctionStatus;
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
 * 评论接口
 */
public interface CommentApi {

    /**
     * curpage is the page number; commentSubjectType tells which kind of object objectId refers
     * to.
     */
    ApiResponse<CommentListResult> getCommentList(long objectId, int curpage, int commentSubjectType);

    /**
     * Same as getCommentList with an extra isVip argument.
     */
    ApiResponse<CommentListResult> getVipCommentList(long objectId, int curpage, int commentSubjectType, int isVip);

    /**
     * Identifies the target by both beCommentId and blueId, together with commentSubjectType.
     */
    ApiResponse<CommentSubmitResult> submitComment(Map<String, ?> cookieHeaders, String token, long userId, long beCommentId, String blueId, int commentSubjectType, String content);

    /**
     * likeComment returns a raw JSONObject, while likeReply returns a typed
     * CommentReplyLikeResult.
     */
    ApiResponse<JSONObject> likeComment(Map<String, ?> cookieHeaders, String token, long userId, String objectId, String commentId);

    ApiResponse<CommentReplyLikeResult> likeReply(Map<String, ?> cookieHeaders, String token, long userId, String commentId, String replyId);

    ApiResponse<CommentLikeNumResult> getCommentLikeNum(Map<String, ?> cookieHeaders, String token, long userId, String objectId, String subjectType);

    /**
     * Replies page by currpage and take no session headers.
     */
    ApiResponse<CommentReplyResult> getReplies(long commentId, int currpage);

    ApiResponse<CommentReplyResult> replyComment(Map<String, ?> cookieHeaders, String token, long userId, String topicId, String commentId, String beReplyId, String replyContent);

    /**
     * Returns BaseRespone unwrapped; validateCode is sent along with the report.
     */
    BaseRespone reportComment(Map<String, ?> cookieHeaders, String token, long userId, long commentId, long replyId, String informTypes, String validateCode);

    ApiResponse<CommentFunctionStatus> getReportStatus(Map<String, ?> cookieHeaders, String token, long userId);

    /**
     * ratingScore is sent with the content, and the result is a CommentRateSubmitResult rather
     * than a CommentSubmitResult.
     */
    ApiResponse<CommentRateSubmitResult> rateComment(Map<String, ?> cookieHeaders, String token, long userId, String blueId, int commentSubjectType, String content, int ratingScore);

    ApiResponse<CommentCheckEntity> checkCommentExists(long commentId);

    /**
     * Its header map is Map<String, String>, narrower than the Map<String, ?> the other write
     * calls accept.
     */
    BaseRespone deleteComment(Map<String, String> cookieHeaders, String token, long userId, long commentId);
}
