/*
 * Declares the blocking forum and group calls: browsing posts in several orders, reading and
 * replying to posts, moderation, favorites, group membership and topics. Nearly every call takes a
 * headers map carrying the caller's session, and lists page with pageIndex, often with pageSize.
 * Results are mostly ApiResponse wrappers, some raw with no payload type. The moderation actions
 * from forbidComments to recommendPost return BaseRespone directly, so callers check two kinds of
 * result.
 */
package com.selbezo.netapi;

import com.selbezo.model.entity.CommentCheckEntity;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.MessageGlobalCounts;
import com.selbezo.model.entity.UserInfoItems;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.entity.community.CommentId;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.community.ForumList;
import com.selbezo.model.entity.community.ForumOperationList;
import com.selbezo.model.entity.community.ForumResult;
import com.selbezo.model.entity.community.GroupMember;
import com.selbezo.model.entity.community.MPostResult;
import com.selbezo.model.entity.community.MTopicResult;
import com.selbezo.model.entity.community.PostCanComment;
import com.selbezo.model.entity.community.PostDetail;
import com.selbezo.model.entity.community.PostList;
import com.selbezo.model.entity.community.PostReplyList;
import com.selbezo.model.entity.community.RefResourceList;
import com.selbezo.model.entity.community.VfansInfoResult;
import com.selbezo.model.entity.community.VfansMemberResult;
import com.selbezo.model.entity.community.VfansWorkResult;
import com.selbezo.model.persistence.McResources;
import com.selbezo.netapi.response.ApiResponse;
import java.util.List;
import java.util.Map;

/**
 * 社区(贴吧)接口
 */
public interface CommunityApi {

    /**
     * forumList pages every forum; groupForumList narrows the list to one tabId.
     */
    ApiResponse<ForumList> forumList(Map<String, String> headers, int pageIndex, int pageSize);

    ApiResponse<ForumList> groupForumList(Map<String, String> headers, int tabId, int pageIndex, int pageSize);

    /**
     * type and id together select the forum to load.
     */
    ApiResponse<Forum> forumInfo(Map<String, String> headers, int type, long id);

    /**
     * The postListFor methods share forumId, pageIndex, materialId and keywordDay and differ in
     * the list they request, adding type or style where shown.
     */
    ApiResponse<PostList> postListForNewestReply(Map<String, String> headers, int forumId, int pageIndex, long materialId, int keywordDay);

    ApiResponse<PostList> postListForNewestPublish(Map<String, String> headers, int type, int forumId, int pageIndex, long materialId, int keywordDay);

    ApiResponse<PostList> postListForHot(Map<String, String> headers, int forumId, int pageIndex, long materialId, int keywordDay, int style);

    ApiResponse<PostList> postListForBest(Map<String, String> headers, int forumId, int pageIndex, long materialId, int keywordDay);

    ApiResponse<PostList> postListForRecommend(Map<String, String> headers, int forumId, int pageIndex, long materialId, int keywordDay);

    /**
     * Unlike the other post lists, it takes no forumId or pageIndex; groupStatus leads the
     * argument list.
     */
    ApiResponse<PostList> postListForTopest(int groupStatus, Map<String, String> headers, long materialId, int keywordDay);

    /**
     * Attention posts page by pageIndex and pageSize and need no forumId.
     */
    ApiResponse<PostList> postListForAttention(Map<String, String> headers, int pageIndex, int pageSize);

    /**
     * forumId limits the search to one forum.
     */
    ApiResponse<PostList> searchPost(Map<String, String> headers, int pageIndex, int pageSize, String keyword, long forumId);

    /**
     * commentId is varargs, so callers may pass no ids, one id or several.
     */
    ApiResponse<PostDetail> postDetail(Map<String, String> headers, long tieId, int pageIndex, boolean reverse, long... commentId);

    /**
     * Takes only headers and tieId, with no paging, unlike postDetail.
     */
    ApiResponse<PostDetail> postInfo(Map<String, String> headers, long tieId);

    /**
     * Adds userId to the postDetail arguments and drops the commentId varargs.
     */
    ApiResponse<PostDetail> postDetailByUser(Map<String, String> headers, long userId, long tieId, int pageIndex, boolean reverse);

    /**
     * Returns a PostCanComment payload for tieId and ownerId.
     */
    ApiResponse<PostCanComment> postCanComment(Map<String, String> headers, long tieId, long ownerId);

    /**
     * Sends a separate mcCookie string alongside the headers. Images go in imgList, and beCmtId is
     * varargs, so it may be omitted.
     */
    ApiResponse<CommentId> addTieComment(int type, Map<String, String> headers, long tieId, String cmtContent, String mcCookie, List<ContributeImageItem> imgList, long... beCmtId);

    /**
     * informPost and lightPost accept optional commentId varargs, so the same call can name a post
     * alone or add comment ids.
     */
    ApiResponse informPost(Map<String, String> headers, long tieId, String reason, String reasonCode, long... commentId);

    ApiResponse lightPost(Map<String, String> headers, long tieId, long... commentId);

    /**
     * collectPost and uncollectPost are paired calls on the same tieId, each returning a raw
     * ApiResponse.
     */
    ApiResponse collectPost(Map<String, String> headers, long tieId);

    ApiResponse uncollectPost(Map<String, String> headers, long tieId);

    /**
     * Each delete comes in a plain form and a ByModerator form that take the same id.
     */
    ApiResponse deletePost(Map<String, String> headers, long tieId);

    ApiResponse deletePostReply(Map<String, String> headers, long id);

    ApiResponse deletePostByModerator(Map<String, String> headers, long tieId);

    ApiResponse deletePostReplyByModerator(Map<String, String> headers, long id);

    /**
     * Fetches a ForumOperationList for userId within tiebaId, with type sent as given.
     */
    ApiResponse<ForumOperationList> getManagerUserRole(Map<String, String> headers, long tiebaId, long userId, int type);

    /**
     * The getMy lists page by userId and pageIndex; the favorites list omits materialId.
     */
    ApiResponse<PostList> getMyPostList(Map<String, String> headers, long userId, int pageIndex, long materialId);

    ApiResponse<PostReplyList> getMyReplyList(Map<String, String> headers, long userId, int pageIndex, long materialId);

    ApiResponse<PostList> getMyFavoritePostList(Map<String, String> headers, long userId, int pageIndex);

    /**
     * Returns the same PostCanComment type as postCanComment, keyed here by forumId and postId.
     */
    ApiResponse<PostCanComment> canSubmitPost(Map<String, String> headers, long forumId, long postId);

    /**
     * isGroup is sent with forumId and typeId. Images and referenced McResources go as lists, and
     * the payload is a String-to-Long map.
     */
    ApiResponse<Map<String, Long>> addPost(Map<String, String> headers, String token, boolean isGroup, long forumId, int typeId, String topic, String content, List<ContributeImageItem> imgList, List<McResources> refSources);

    /**
     * Edits by difference: separate add and delete lists for images and referenced resources, with
     * deleted images given as a list of Integer.
     */
    ApiResponse editPost(Map<String, String> headers, String token, long forumId, long postId, int typeId, String topic, String content, List<ContributeImageItem> addImgList, List<McResources> addRefResList, List<Integer> delImgList, List<McResources> delRefResList);

    /**
     * Checks postReplyId under postId and returns a CommentCheckEntity.
     */
    ApiResponse<CommentCheckEntity> checkPostReply(Map<String, String> headers, long postId, long postReplyId);

    ApiResponse<RefResourceList> getPostRefResources(Map<String, String> headers, long postId);

    /**
     * Same paging arguments as the other post lists, minus keywordDay.
     */
    ApiResponse<PostList> getGroupOwnerPostList(Map<String, String> headers, int forumId, int pageIndex, long materialId);

    /**
     * Group works page by pageIndex and pageSize within forumId.
     */
    ApiResponse<VfansWorkResult> getGroupWorks(Map<String, String> headers, int pageIndex, int pageSize, long forumId);

    ApiResponse<GroupMember> getGroupMember(Map<String, String> headers, long forumId);

    /**
     * Activity members page like the works list, returning VfansMemberResult rather than
     * GroupMember.
     */
    ApiResponse<VfansMemberResult> getGroupActivityMember(Map<String, String> headers, long forumId, int pageIndex, int pageSize);

    ApiResponse joinGroup(Map<String, String> headers, long forumId);

    /**
     * getGroupManagers and getGroupBlackList both return UserInfoItems; only the blacklist pages.
     */
    ApiResponse<UserInfoItems> getGroupManagers(Map<String, String> headers, long forumId);

    ApiResponse<UserInfoItems> getGroupBlackList(Map<String, String> headers, long forumId, int pageIndex, int pageSize);

    /**
     * canEditGroup and editGroup share forumId and type; editGroup also needs mcToken and the new
     * content.
     */
    ApiResponse<PostCanComment> canEditGroup(Map<String, String> headers, long forumId, int type);

    ApiResponse<ForumResult> editGroup(Map<String, String> headers, long forumId, String mcToken, int type, String content);

    ApiResponse<VfansInfoResult> getGroupInfo(Map<String, String> headers, long forumId);

    /**
     * Returns a raw ApiResponse with no payload type, like joinGroup.
     */
    ApiResponse existGroup(Map<String, String> headers, long forumId);

    /**
     * Takes no arguments and no headers.
     */
    ApiResponse getCommentsForbidReason();

    /**
     * dates and reason are sent with the userId and tieId.
     */
    BaseRespone forbidComments(long userId, long tieId, int dates, String reason, Map<String, String> headers);

    /**
     * lockComments, topComments and bestComments take the target id as a String, not a long.
     */
    BaseRespone lockComments(String id, Map<String, String> headers);

    BaseRespone topComments(String id, Map<String, String> headers);

    BaseRespone bestComments(String id, Map<String, String> headers);

    /**
     * getTopicList and getTopicDetail take no headers; orderType is sent with the paging
     * arguments.
     */
    ApiResponse<MTopicResult> getTopicList(int pageIndex, int pageSize);

    ApiResponse<MPostResult> getTopicDetail(long topicId, int orderType, int pageIndex, int pageSize);

    /**
     * getForumTopics and searchTopics both scope topics to forumId; searchTopics adds keyword.
     */
    ApiResponse<MTopicResult> getForumTopics(Map<String, String> headers, int pageIndex, int pageSize, long forumId);

    ApiResponse<MTopicResult> searchTopics(Map<String, String> headers, int pageIndex, int pageSize, String keyword, long forumId);

    /**
     * Returns MessageGlobalCounts, the same type the message calls use for their counts.
     */
    ApiResponse<MessageGlobalCounts> getAttentionCounts(Map<String, String> headers);

    /**
     * Takes tieId as a String, unlike the long tieId used elsewhere here.
     */
    BaseRespone recommendPost(String tieId, Map<String, String> headers);

    /**
     * Takes no arguments and no headers.
     */
    ApiResponse<PostList> getRandomPosts();
}
