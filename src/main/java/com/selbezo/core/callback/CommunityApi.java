/*
 * Declares the forum and community calls: forum and post listings, post detail, commenting,
 * posting and editing with images, reporting, user and group lists, moderation of comments, and
 * topics. Every method except getCookies returns void and hands its outcome to a ValueCallback2,
 * so callers carry on inside the callback rather than after the call. Some results arrive wrapped
 * in ApiResponse, some as the bare entity, and some as an ApiResponse with no type argument, so
 * each caller must unwrap according to the declared callback type. Ids are mostly long, though a
 * few methods take int or String ids.
 */
package com.selbezo.core.callback;

import android.os.Handler;
import com.selbezo.core.callback.ValueCallback2;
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
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.netapi.response.ApiResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 社区(贴吧)的异步服务接口
 */
public interface CommunityApi {

    Map<String, String> getCookies();

    void getForumList(int page, int pageSize, ValueCallback2<ForumList> callback);

    void getForumListPaged(int page, int pageSize, int separated, ValueCallback2<ForumList> callback);

    void getForum(int forumType, long forumId, ValueCallback2<Forum> callback);

    /**
     * Post list variants share page and pageSize but not parameter order: here forumId comes
     * before type, while getPostListSorted puts type before forumId, and an int passed where
     * forumId is expected still compiles because it widens to long.
     */
    void getPostList(int page, int pageSize, long forumId, int type, ValueCallback2<PostList> callback);

    void getPostListSorted(int page, int pageSize, int type, long forumId, int orderType, ValueCallback2<PostList> callback);

    void getPostListFiltered(int page, int pageSize, long forumId, int type, int order, ValueCallback2<PostList> callback);

    void getHotPostList(int page, int pageSize, long forumId, int type, ValueCallback2<PostList> callback);

    void getHotPostsTimed(int page, int pageSize, long forumId, int type, ValueCallback2<PostList> callback);

    void getPostListByForum(int forumType, long forumId, int page, ValueCallback2<PostList> callback);

    void getLatestPosts(int page, int size, ValueCallback2<PostList> callback);

    /**
     * The keyword search result is wrapped in ApiResponse, whereas the other post list calls
     * deliver a bare PostList.
     */
    void getPostsByKeyword(int type, int page, String keyword, long dictGroupId, ValueCallback2<ApiResponse<PostList>> callback);

    /**
     * users is a trailing varargs after the callback, so it may be empty or hold several ids;
     * getPostDetailByUser is the single-user form.
     */
    void getPostDetail(long postId, int type, boolean isSync, ValueCallback2<ApiResponse<PostDetail>> callback, long... users);

    void getPostDetailByUser(long postId, int type, boolean isSync, long userId, ValueCallback2<ApiResponse<PostDetail>> callback);

    void getPost(long postId, ValueCallback2<ApiResponse<PostDetail>> callback);

    void getPostCanComment(long forumId, long postId, ValueCallback2<ApiResponse<PostCanComment>> callback);

    /**
     * atUserIds is varargs and may be empty; the new comment's id comes back as a CommentId inside
     * ApiResponse.
     */
    void publishComment(int type, long replyPostId, String content, String source, List<ContributeImageItem> uploadImages, ValueCallback2<ApiResponse<CommentId>> callback, long... atUserIds);

    /**
     * keyIds is varargs, so a call with no ids compiles; the callback's ApiResponse declares no
     * payload type.
     */
    void getCommentsByIds(long postId, ValueCallback2<ApiResponse> callback, long... keyIds);

    /**
     * getRecommendedList through getBlocked each take a single long and report through an untyped
     * ApiResponse.
     */
    void getRecommendedList(long postId, ValueCallback2<ApiResponse> callback);

    void getFavorites(long postId, ValueCallback2<ApiResponse> callback);

    void getFollowers(long postId, ValueCallback2<ApiResponse> callback);

    void getFollowing(long postId, ValueCallback2<ApiResponse> callback);

    void getLikes(long postId, ValueCallback2<ApiResponse> callback);

    void getBlocked(long postId, ValueCallback2<ApiResponse> callback);

    void getManagerUserRole(long userId, long postOrGroupId, int busType, ValueCallback2<ApiResponse<ForumOperationList>> callback);

    /**
     * Here groupId and busId are Strings and type is a long; the post ids are a trailing varargs
     * that may be empty, and udbSession is supplied by the caller.
     */
    void informPost(long type, String udbSession, String groupId, String busId, ValueCallback2<ApiResponse> callback, long... postId);

    void getMyPostList(long dictGroupId, int type, long userId, ValueCallback2<PostList> callback);

    void getMyReplyList(long userId, int type, long dictGroupId, ValueCallback2<PostReplyList> callback);

    void getMyFavoritePostList(long userId, int type, ValueCallback2<PostList> callback);

    /**
     * Takes an Android Handler alongside the callback; resFiles lists the files as strings.
     */
    void uploadImages(int forever, int type, int type2, ArrayList<String> resFiles, Handler handler, ValueCallback2<ContributeUploadImagesResult> callback);

    void canSubmitPost(long userId, long roleId, ValueCallback2<PostCanComment> callback);

    void submitPost(String cls, boolean creationMode, long postId, int sellMode, String title, String desc, List<ContributeImageItem> images, List<McResources> sendRes, ValueCallback2<ApiResponse<Map<String, Long>>> callback);

    /**
     * One call carries both additions (images, sendRes) and removals (removeImages as Integer
     * values, removeRes as McResources), so attachments can be added and dropped together.
     */
    void editPost(String cls, long forumId, long postId, int sellMode, String title, String desc, List<ContributeImageItem> images, List<McResources> sendRes, List<Integer> removeImages, List<McResources> removeRes, ValueCallback2<ApiResponse> callback);

    void checkPostReply(long userId, long postId, ValueCallback2<CommentCheckEntity> callback);

    void getPostRefResources(long postId, ValueCallback2<RefResourceList> callback);

    void getGroupOwnerPostList(int page, int pageSize, long groupId, ValueCallback2<PostList> callback);

    void getGroupWorks(int page, int pageSize, long groupId, ValueCallback2<ApiResponse<VfansWorkResult>> callback);

    void getGroupMember(long postId, ValueCallback2<GroupMember> callback);

    void getGroupActivityMember(long groupId, int page, int pageSize, ValueCallback2<ApiResponse<VfansMemberResult>> callback);

    void getJoinedGroups(long userId, ValueCallback2<ApiResponse> callback);

    void getUserMessages(long userId, ValueCallback2<ApiResponse> callback);

    void getUserInfo(long userId, ValueCallback2<UserInfoItems> callback);

    void getGroupBlackList(long groupId, int page, int pageSize, ValueCallback2<UserInfoItems> callback);

    /**
     * groupId is an int here, unlike the long group ids elsewhere in this interface.
     */
    void canEditGroup(long userId, int groupId, ValueCallback2<PostCanComment> callback);

    void editGroup(long userId, String title, int type, String summary, ValueCallback2<ApiResponse<ForumResult>> callback);

    void getVfansInfo(long dictGroupId, ValueCallback2<ApiResponse<VfansInfoResult>> callback);

    void getCommentsForbidReason(ValueCallback2<ApiResponse> callback);

    /**
     * ifTrue is an int flag; getCommentsForbidReason, just above, is the only call here that lists
     * reasons.
     */
    void forbidComments(long postReplyId, long userId, int ifTrue, String reasonName, ValueCallback2<BaseRespone> callback);

    /**
     * lockComments, topComments, bestComments and unlikeUser all take a String userId and report a
     * BaseRespone.
     */
    void lockComments(String userId, ValueCallback2<BaseRespone> callback);

    void topComments(String userId, ValueCallback2<BaseRespone> callback);

    void bestComments(String userId, ValueCallback2<BaseRespone> callback);

    void getTopicList(int page, int size, ValueCallback2<ApiResponse<MTopicResult>> callback);

    void getTopicDetail(long topicId, int IfHot, int page, int size, ValueCallback2<ApiResponse<MPostResult>> callback);

    void getForumTopics(int page, int size, long forumId, ValueCallback2<ApiResponse<MTopicResult>> callback);

    void searchTopics(int page, int size, String keyword, long forumId, ValueCallback2<ApiResponse<MTopicResult>> callback);

    /**
     * Declared with the same result type as MessageApi.getGlobalCounts.
     */
    void getMessageGlobalCounts(ValueCallback2<ApiResponse<MessageGlobalCounts>> callback);

    void unlikeUser(String userId, ValueCallback2<BaseRespone> callback);

    void getRecentPosts(ValueCallback2<PostList> callback);
}
