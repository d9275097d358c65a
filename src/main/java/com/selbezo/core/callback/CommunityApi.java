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

    void getPostList(int page, int pageSize, long forumId, int type, ValueCallback2<PostList> callback);

    void getPostListSorted(int page, int pageSize, int type, long forumId, int orderType, ValueCallback2<PostList> callback);

    void getPostListFiltered(int page, int pageSize, long forumId, int type, int order, ValueCallback2<PostList> callback);

    void getHotPostList(int page, int pageSize, long forumId, int type, ValueCallback2<PostList> callback);

    void getHotPostsTimed(int page, int pageSize, long forumId, int type, ValueCallback2<PostList> callback);

    void getPostListByForum(int forumType, long forumId, int page, ValueCallback2<PostList> callback);

    void getLatestPosts(int page, int size, ValueCallback2<PostList> callback);

    void getPostsByKeyword(int type, int page, String keyword, long dictGroupId, ValueCallback2<ApiResponse<PostList>> callback);

    void getPostDetail(long postId, int type, boolean isSync, ValueCallback2<ApiResponse<PostDetail>> callback, long... users);

    void getPostDetailByUser(long postId, int type, boolean isSync, long userId, ValueCallback2<ApiResponse<PostDetail>> callback);

    void getPost(long postId, ValueCallback2<ApiResponse<PostDetail>> callback);

    void getPostCanComment(long forumId, long postId, ValueCallback2<ApiResponse<PostCanComment>> callback);

    void publishComment(int type, long replyPostId, String content, String source, List<ContributeImageItem> uploadImages, ValueCallback2<ApiResponse<CommentId>> callback, long... atUserIds);

    void getCommentsByIds(long postId, ValueCallback2<ApiResponse> callback, long... keyIds);

    void getRecommendedList(long postId, ValueCallback2<ApiResponse> callback);

    void getFavorites(long postId, ValueCallback2<ApiResponse> callback);

    void getFollowers(long postId, ValueCallback2<ApiResponse> callback);

    void getFollowing(long postId, ValueCallback2<ApiResponse> callback);

    void getLikes(long postId, ValueCallback2<ApiResponse> callback);

    void getBlocked(long postId, ValueCallback2<ApiResponse> callback);

    void getManagerUserRole(long userId, long postOrGroupId, int busType, ValueCallback2<ApiResponse<ForumOperationList>> callback);

    void informPost(long type, String udbSession, String groupId, String busId, ValueCallback2<ApiResponse> callback, long... postId);

    void getMyPostList(long dictGroupId, int type, long userId, ValueCallback2<PostList> callback);

    void getMyReplyList(long userId, int type, long dictGroupId, ValueCallback2<PostReplyList> callback);

    void getMyFavoritePostList(long userId, int type, ValueCallback2<PostList> callback);

    void uploadImages(int forever, int type, int type2, ArrayList<String> resFiles, Handler handler, ValueCallback2<ContributeUploadImagesResult> callback);

    void canSubmitPost(long userId, long roleId, ValueCallback2<PostCanComment> callback);

    void submitPost(String cls, boolean creationMode, long postId, int sellMode, String title, String desc, List<ContributeImageItem> images, List<McResources> sendRes, ValueCallback2<ApiResponse<Map<String, Long>>> callback);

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

    void canEditGroup(long userId, int groupId, ValueCallback2<PostCanComment> callback);

    void editGroup(long userId, String title, int type, String summary, ValueCallback2<ApiResponse<ForumResult>> callback);

    void getVfansInfo(long dictGroupId, ValueCallback2<ApiResponse<VfansInfoResult>> callback);

    void getCommentsForbidReason(ValueCallback2<ApiResponse> callback);

    void forbidComments(long postReplyId, long userId, int ifTrue, String reasonName, ValueCallback2<BaseRespone> callback);

    void lockComments(String userId, ValueCallback2<BaseRespone> callback);

    void topComments(String userId, ValueCallback2<BaseRespone> callback);

    void bestComments(String userId, ValueCallback2<BaseRespone> callback);

    void getTopicList(int page, int size, ValueCallback2<ApiResponse<MTopicResult>> callback);

    void getTopicDetail(long topicId, int IfHot, int page, int size, ValueCallback2<ApiResponse<MPostResult>> callback);

    void getForumTopics(int page, int size, long forumId, ValueCallback2<ApiResponse<MTopicResult>> callback);

    void searchTopics(int page, int size, String keyword, long forumId, ValueCallback2<ApiResponse<MTopicResult>> callback);

    void getMessageGlobalCounts(ValueCallback2<ApiResponse<MessageGlobalCounts>> callback);

    void unlikeUser(String userId, ValueCallback2<BaseRespone> callback);

    void getRecentPosts(ValueCallback2<PostList> callback);

    // ---- 调用方使用的其他名字 ----
    default void checkCanComment(long p0, long p1, ValueCallback2<ApiResponse<PostCanComment>> p2) { getPostCanComment(p0, p1, p2); }
    default void checkCanEditPost(long p0, long p1, ValueCallback2<PostCanComment> p2) { canSubmitPost(p0, p1, p2); }
    default void checkCanPost(long p0, long p1, ValueCallback2<PostCanComment> p2) { canSubmitPost(p0, p1, p2); }
    default void checkCanReply(long p0, long p1, ValueCallback2<ApiResponse<PostCanComment>> p2) { getPostCanComment(p0, p1, p2); }
    default void checkPostCanComment(long p0, long p1, ValueCallback2<ApiResponse<PostCanComment>> p2) { getPostCanComment(p0, p1, p2); }
    default void forbidUser(long p0, long p1, int p2, String p3, ValueCallback2<BaseRespone> p4) { forbidComments(p0, p1, p2, p3, p4); }
    default void getAuthorComments(long p0, int p1, boolean p2, long p3, ValueCallback2<ApiResponse<PostDetail>> p4) { getPostDetailByUser(p0, p1, p2, p3, p4); }
    default void getFavoritePosts(long p0, int p1, ValueCallback2<PostList> p2) { getMyFavoritePostList(p0, p1, p2); }
    default void getForbidReasons(ValueCallback2<ApiResponse> p0) { getCommentsForbidReason(p0); }
    default void getForumDetail(int p0, long p1, ValueCallback2<Forum> p2) { getForum(p0, p1, p2); }
    default void getForumListByType(int p0, int p1, int p2, ValueCallback2<ForumList> p3) { getForumListPaged(p0, p1, p2, p3); }
    default void getForumOperationRoles(long p0, long p1, int p2, ValueCallback2<ApiResponse<ForumOperationList>> p3) { getManagerUserRole(p0, p1, p2, p3); }
    default void getForumOperations(long p0, long p1, int p2, ValueCallback2<ApiResponse<ForumOperationList>> p3) { getManagerUserRole(p0, p1, p2, p3); }
    default void getHotPosts(int p0, int p1, long p2, int p3, int p4, ValueCallback2<PostList> p5) { getPostListFiltered(p0, p1, p2, p3, p4, p5); }
    default void getNewestPublishPosts(int p0, int p1, int p2, long p3, int p4, ValueCallback2<PostList> p5) { getPostListSorted(p0, p1, p2, p3, p4, p5); }
    default void getPostDetailPage(long p0, int p1, boolean p2, ValueCallback2<ApiResponse<PostDetail>> p3, long... p4) { getPostDetail(p0, p1, p2, p3, p4); }
    default void getRecommendList(ValueCallback2<PostList> p0) { getRecentPosts(p0); }
    default void getRefResources(long p0, ValueCallback2<RefResourceList> p1) { getPostRefResources(p0, p1); }
    default void getTopPosts(int p0, long p1, int p2, ValueCallback2<PostList> p3) { getPostListByForum(p0, p1, p2, p3); }
    default void getTopics(int p0, int p1, long p2, ValueCallback2<ApiResponse<MTopicResult>> p3) { getForumTopics(p0, p1, p2, p3); }
    default void getUserPosts(long p0, int p1, long p2, ValueCallback2<PostList> p3) { getMyPostList(p0, p1, p2, p3); }
    default void getUserReplies(long p0, int p1, long p2, ValueCallback2<PostReplyList> p3) { getMyReplyList(p0, p1, p2, p3); }
    default void getVfansWorks(int p0, int p1, long p2, ValueCallback2<ApiResponse<VfansWorkResult>> p3) { getGroupWorks(p0, p1, p2, p3); }
    default void loadActiveMembers(long p0, int p1, int p2, ValueCallback2<ApiResponse<VfansMemberResult>> p3) { getGroupActivityMember(p0, p1, p2, p3); }
    default void loadGroupMembers(long p0, ValueCallback2<GroupMember> p1) { getGroupMember(p0, p1); }
    default void loadTopicPosts(long p0, int p1, int p2, int p3, ValueCallback2<ApiResponse<MPostResult>> p4) { getTopicDetail(p0, p1, p2, p3, p4); }
    default void reportPost(long p0, String p1, String p2, String p3, ValueCallback2<ApiResponse> p4, long... p5) { informPost(p0, p1, p2, p3, p4, p5); }
    default void requestPostList(int p0, int p1, int p2, long p3, int p4, ValueCallback2<PostList> p5) { getPostListSorted(p0, p1, p2, p3, p4, p5); }
    default void requestTopPostList(int p0, long p1, int p2, ValueCallback2<PostList> p3) { getPostListByForum(p0, p1, p2, p3); }
    default void searchPosts(int p0, int p1, String p2, long p3, ValueCallback2<ApiResponse<PostList>> p4) { getPostsByKeyword(p0, p1, p2, p3, p4); }
    default void submitPostComment(int p0, long p1, String p2, String p3, List<ContributeImageItem> p4, ValueCallback2<ApiResponse<CommentId>> p5, long... p6) { publishComment(p0, p1, p2, p3, p4, p5, p6); }
    default void updateForum(long p0, String p1, int p2, String p3, ValueCallback2<ApiResponse<ForumResult>> p4) { editGroup(p0, p1, p2, p3, p4); }
    default void uploadContributeImages(int p0, int p1, int p2, ArrayList<String> p3, Handler p4, ValueCallback2<ContributeUploadImagesResult> p5) { uploadImages(p0, p1, p2, p3, p4, p5); }
    default void likePost(long p0, ValueCallback2<ApiResponse> p1, long... p2) { getCommentsByIds(p0, p1, p2); }
    default void collectPost(long p0, ValueCallback2<ApiResponse> p1) { getRecommendedList(p0, p1); }
    default void uncollectPost(long p0, ValueCallback2<ApiResponse> p1) { getFavorites(p0, p1); }
    default void cancelCollectPost(long p0, ValueCallback2<ApiResponse> p1) { getFavorites(p0, p1); }
    default void deleteFavoritePost(long p0, ValueCallback2<ApiResponse> p1) { getFavorites(p0, p1); }
    default void deletePost(long p0, ValueCallback2<ApiResponse> p1) { getFollowers(p0, p1); }
    default void adminDeletePost(long p0, ValueCallback2<ApiResponse> p1) { getLikes(p0, p1); }
    default void deletePostByModerator(long p0, ValueCallback2<ApiResponse> p1) { getLikes(p0, p1); }
    default void deleteComment(long p0, ValueCallback2<ApiResponse> p1) { getFollowing(p0, p1); }
    default void adminDeleteComment(long p0, ValueCallback2<ApiResponse> p1) { getBlocked(p0, p1); }
    default void deleteCommentByModerator(long p0, ValueCallback2<ApiResponse> p1) { getBlocked(p0, p1); }
    default void joinVfans(long p0, ValueCallback2<ApiResponse> p1) { getJoinedGroups(p0, p1); }
    default void quitVfans(long p0, ValueCallback2<ApiResponse> p1) { getUserMessages(p0, p1); }
    default void loadForumAdmins(long p0, ValueCallback2<UserInfoItems> p1) { getUserInfo(p0, p1); }
    default void loadForumBlacklist(long p0, int p1, int p2, ValueCallback2<UserInfoItems> p3) { getGroupBlackList(p0, p1, p2, p3); }
    default void toggleLock(String p0, ValueCallback2<BaseRespone> p1) { lockComments(p0, p1); }
    default void toggleTopest(String p0, ValueCallback2<BaseRespone> p1) { topComments(p0, p1); }
    default void toggleTop(String p0, ValueCallback2<BaseRespone> p1) { topComments(p0, p1); }
    default void toggleBest(String p0, ValueCallback2<BaseRespone> p1) { bestComments(p0, p1); }
    default void toggleRecommend(String p0, ValueCallback2<BaseRespone> p1) { unlikeUser(p0, p1); }
    default void getBestPosts(int p0, int p1, long p2, int p3, ValueCallback2<PostList> p4) { getHotPostList(p0, p1, p2, p3, p4); }
    default void getNewestReplyPosts(int p0, int p1, long p2, int p3, ValueCallback2<PostList> p4) { getPostList(p0, p1, p2, p3, p4); }
    default void getRecommendPosts(int p0, int p1, long p2, int p3, ValueCallback2<PostList> p4) { getHotPostsTimed(p0, p1, p2, p3, p4); }
    default void getRecommendPage(int p0, int p1, long p2, int p3, ValueCallback2<PostList> p4) { getHotPostsTimed(p0, p1, p2, p3, p4); }
    default void loadAttentionPosts(int p0, int p1, ValueCallback2<PostList> p2) { getLatestPosts(p0, p1, p2); }
    default void requestOwnerPostList(int p0, int p1, long p2, ValueCallback2<PostList> p3) { getGroupOwnerPostList(p0, p1, p2, p3); }
    default void checkForumEditable(long p0, int p1, ValueCallback2<PostCanComment> p2) { canEditGroup(p0, p1, p2); }
    default void getPostComments(long p0, int p1, boolean p2, ValueCallback2<ApiResponse<PostDetail>> p3, long... p4) { getPostDetail(p0, p1, p2, p3, p4); }
}
