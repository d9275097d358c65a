/*
 * Builds the community requests (forums, posts, replies, groups and topics) and turns their JSON
 * replies into typed response objects. Each method formats a path, a field map, or both from its
 * arguments. Most then pass the path through HttpEngine.toTiebaUrl and send it with the shared
 * engine's getJson2 or postJson2, together with a Gson TypeToken that describes the expected
 * reply. Most methods catch an IOException and return a locally built 502 ApiResponse with a fixed
 * connection-failure message. The BaseRespone methods and the two topic methods that call getJson
 * return null instead. No state is kept between calls apart from the engine reference, so the
 * methods can be called in any order.
 */
package com.selbezo.netapi.impl;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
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
import com.selbezo.model.enums.McResourceDeviceTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.netapi.CommunityApi;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.StringUtil;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements CommunityApi with one method per endpoint. The methods share only apiClient and never
 * call one another, so each can be changed on its own as long as its path format and field names
 * stay as they are.
 */
public class CommunityApiImpl implements CommunityApi {

    /**
     * The engine that every request in this class goes through. It is assigned once in the
     * constructor from HttpEngine.getInstance() and never reassigned.
     */
    private HttpEngine apiClient;

    /**
     * Fetches the engine at construction, so any method can be called on a new instance straight
     * away.
     */
    public CommunityApiImpl() {
        this.apiClient = HttpEngine.getInstance();
    }

    /**
     * Fetches one page of forums. pageIndex and pageSize go straight into the path, so page 1 with
     * size 20 requests /tieba/list-1-20.html before the path passes through toTiebaUrl.
     */
    @Override
    public ApiResponse<ForumList> forumList(Map<String, String> headers, int pageIndex, int pageSize) {
        // The anonymous TypeToken subclass keeps the generic argument ForumList, which erasure
        // would otherwise drop. This lets Gson build ApiResponse<ForumList> rather than a raw
        // ApiResponse with untyped data.
        Type type = new TypeToken<ApiResponse<ForumList>>() {
        }.getType();
        String url = String.format("/tieba/list-%d-%d.html", pageIndex, pageSize);
        try {
            // The second argument is null because no field map is sent; only the caller's headers
            // go with the request.
            return (ApiResponse<ForumList>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            // A network failure is logged and turned into a 502 response with a fixed message.
            // Callers therefore get an ApiResponse object and must check its code instead of
            // catching an exception.
            Log.e("CommunityApiImpl", "forumList error: " + e);
            return new ApiResponse<ForumList>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Same request shape as forumList, but on the group path with tabId as an extra leading slot.
     * tabId 3, page 2 and size 10 give /tieba/group/list-3-2-10.html.
     */
    @Override
    public ApiResponse<ForumList> groupForumList(Map<String, String> headers, int tabId, int pageIndex, int pageSize) {
        Type type = new TypeToken<ApiResponse<ForumList>>() {
        }.getType();
        String url = String.format("/tieba/group/list-%d-%d-%d.html", tabId, pageIndex, pageSize);
        try {
            return (ApiResponse<ForumList>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "vFansForumList error: " + e);
            return new ApiResponse<ForumList>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Chooses between the plain and the group info path by type. Only type 2 selects
     * /tieba/group/info-<id>.html; any other value, including 0 or 1, keeps /tieba/info-<id>.html.
     */
    @Override
    public ApiResponse<Forum> forumInfo(Map<String, String> headers, int type, long id) {
        // The token variable is named t because the int parameter already uses the name type.
        Type t = new TypeToken<ApiResponse<Forum>>() {
        }.getType();
        String url = String.format("/tieba/info-%d.html", id);
        if (type == 2) {
            url = String.format("/tieba/group/info-%d.html", id);
        }
        try {
            return (ApiResponse<Forum>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, t, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "forumInfo error: " + e);
            return new ApiResponse<Forum>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Lists a forum's posts under the listWithReplyTime path. A negative materialId or keywordDay
     * leaves its slot empty instead of writing the number. forumId 5, page 1, materialId -1 and
     * keywordDay 3 give /tieba/tie/listWithReplyTime-5-1--3.html. Zero is not negative, so 0 is
     * written out as 0.
     */
    @Override
    public ApiResponse<PostList> postListForNewestReply(Map<String, String> headers, int forumId, int pageIndex, long materialId, int keywordDay) {
        Type type = new TypeToken<ApiResponse<PostList>>() {
        }.getType();
        // The last two slots use %s so that an empty string can take the place of a negative
        // value; %d would throw IllegalFormatConversionException for a String argument.
        String url = String.format("/tieba/tie/listWithReplyTime-%d-%d-%s-%s.html", forumId, pageIndex,
                (materialId < 0 ? "" : materialId + ""),
                (keywordDay < 0 ? "" : keywordDay + ""));
        try {
            return (ApiResponse<PostList>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "postListForNewestReply error: " + e);
            return new ApiResponse<PostList>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Builds the plain listWithPublishTime path first, then replaces it entirely with the group
     * path when type is 2. Both formats use the same four slots and the same empty-for-negative
     * rule, and every other type value keeps the plain path.
     */
    @Override
    public ApiResponse<PostList> postListForNewestPublish(Map<String, String> headers, int type, int forumId, int pageIndex, long materialId, int keywordDay) {
        Type t = new TypeToken<ApiResponse<PostList>>() {
        }.getType();
        String url = String.format("/tieba/tie/listWithPublishTime-%d-%d-%s-%s.html", forumId, pageIndex,
                (materialId < 0 ? "" : materialId + ""),
                (keywordDay < 0 ? "" : keywordDay + ""));
        if (type == 2) {
            url = String.format("/tieba/group/listWithPublishTime-%d-%d-%s-%s.html", forumId, pageIndex,
                    (materialId < 0 ? "" : materialId + ""),
                    (keywordDay < 0 ? "" : keywordDay + ""));
        }
        try {
            return (ApiResponse<PostList>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, t, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "postListForNewestPublish error: " + e);
            return new ApiResponse<PostList>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Adds a fifth slot for style, which is written with %d and never blanked. forumId 5, page 2,
     * materialId 9, keywordDay -1 and style 1 give /tieba/tie/hotStatusV2-5-2-9--1.html. Here the
     * double dash marks an empty slot, not a minus sign.
     */
    @Override
    public ApiResponse<PostList> postListForHot(Map<String, String> headers, int forumId, int pageIndex, long materialId, int keywordDay, int style) {
        Type type = new TypeToken<ApiResponse<PostList>>() {
        }.getType();
        String url = String.format("/tieba/tie/hotStatusV2-%d-%d-%s-%s-%d.html", forumId, pageIndex,
                (materialId < 0 ? "" : materialId + ""),
                (keywordDay < 0 ? "" : keywordDay + ""),
                style);
        try {
            return (ApiResponse<PostList>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "postListForHot error: " + e);
            return new ApiResponse<PostList>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Uses the same slot layout and empty-for-negative handling as postListForNewestReply, on the
     * /tieba/tie/best- path.
     */
    @Override
    public ApiResponse<PostList> postListForBest(Map<String, String> headers, int forumId, int pageIndex, long materialId, int keywordDay) {
        Type type = new TypeToken<ApiResponse<PostList>>() {
        }.getType();
        String url = String.format("/tieba/tie/best-%d-%d-%s-%s.html", forumId, pageIndex,
                (materialId < 0 ? "" : materialId + ""),
                (keywordDay < 0 ? "" : keywordDay + ""));
        try {
            return (ApiResponse<PostList>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "postListForBest error: " + e);
            return new ApiResponse<PostList>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Uses the same slot layout and empty-for-negative handling as postListForNewestReply, on the
     * /tieba/tie/recommend- path.
     */
    @Override
    public ApiResponse<PostList> postListForRecommend(Map<String, String> headers, int forumId, int pageIndex, long materialId, int keywordDay) {
        Type type = new TypeToken<ApiResponse<PostList>>() {
        }.getType();
        String url = String.format("/tieba/tie/recommend-%d-%d-%s-%s.html", forumId, pageIndex,
                (materialId < 0 ? "" : materialId + ""),
                (keywordDay < 0 ? "" : keywordDay + ""));
        try {
            return (ApiResponse<PostList>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "postListForRecommend error: " + e);
            return new ApiResponse<PostList>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Has no forum or page slots, only materialId and keywordDay. groupStatus, which comes before
     * headers in the parameter list, switches to the group path when it is 2, and that path also
     * carries a _cache suffix. With both values negative the plain path is
     * /tieba/tie/topest--.html.
     */
    @Override
    public ApiResponse<PostList> postListForTopest(int groupStatus, Map<String, String> headers, long materialId, int keywordDay) {
        Type type = new TypeToken<ApiResponse<PostList>>() {
        }.getType();
        String url = String.format("/tieba/tie/topest-%s-%s.html",
                (materialId < 0 ? "" : materialId + ""),
                (keywordDay < 0 ? "" : keywordDay + ""));
        if (groupStatus == 2) {
            url = String.format("/tieba/group/topest-%s-%s_cache.html",
                    (materialId < 0 ? "" : materialId + ""),
                    (keywordDay < 0 ? "" : keywordDay + ""));
        }
        try {
            return (ApiResponse<PostList>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "postListForTopest error: " + e);
            return new ApiResponse<PostList>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * The page slots come after a slash-separated prefix: page 1 with size 20 gives
     * /tieba/tie/attend/list/1-20.html.
     */
    @Override
    public ApiResponse<PostList> postListForAttention(Map<String, String> headers, int pageIndex, int pageSize) {
        Type type = new TypeToken<ApiResponse<PostList>>() {
        }.getType();
        String url = String.format("/tieba/tie/attend/list/%d-%d.html", pageIndex, pageSize);
        try {
            return (ApiResponse<PostList>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "postListForAttention error: " + e);
            return new ApiResponse<PostList>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Sends its arguments as a query string rather than as path slots. The keyword is passed
     * through StringUtil.urlEncode before it is placed in searchKey. A negative forumId leaves
     * tiebaId empty, as in tiebaId=&pageIndex=1.
     */
    @Override
    public ApiResponse<PostList> searchPost(Map<String, String> headers, int pageIndex, int pageSize, String keyword, long forumId) {
        Type type = new TypeToken<ApiResponse<PostList>>() {
        }.getType();
        String url = String.format("/tieba/tie/search?searchKey=%s&tiebaId=%s&pageIndex=%d&pageSize=%d",
                StringUtil.urlEncode(keyword), (forumId < 0 ? "" : forumId + ""), pageIndex, pageSize);
        try {
            return (ApiResponse<PostList>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "searchPost error: " + e);
            return new ApiResponse<PostList>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Loads one page of a post. reverse true maps to sort 0 and false to sort 1. The literal 20
     * fills the third slot, and an empty fourth slot follows it. Only the first commentId is read,
     * and only when it is positive. tieId 42, page 2, reverse false and commentId 7 give
     * /tieba/tie/view-42-2-20--1-7.html; no commentId, or 0, gives
     * /tieba/tie/view-42-2-20--1.html.
     */
    @Override
    public ApiResponse<PostDetail> postDetail(Map<String, String> headers, long tieId, int pageIndex, boolean reverse, long... commentId) {
        Type type = new TypeToken<ApiResponse<PostDetail>>() {
        }.getType();
        int sort = (reverse ? 0 : 1);
        try {
            String url = String.format("/tieba/tie/view-%d-%d-20--%d.html", tieId, pageIndex, sort);
            // The length check must come first, because reading commentId[0] on an empty varargs
            // array would throw ArrayIndexOutOfBoundsException.
            if (commentId.length > 0 && commentId[0] > 0)
                url = String.format("/tieba/tie/view-%d-%d-20--%d-%d.html", tieId, pageIndex, sort, commentId[0]);
            return (ApiResponse<PostDetail>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "postDetail error: " + e);
            return new ApiResponse<PostDetail>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Fetches a post by its id alone, with no page or sort slots, and decodes the reply as the
     * same PostDetail type that postDetail uses.
     */
    @Override
    public ApiResponse<PostDetail> postInfo(Map<String, String> headers, long tieId) {
        Type type = new TypeToken<ApiResponse<PostDetail>>() {
        }.getType();
        try {
            String url = String.format("/tieba/tie/viewTie-%d.html", tieId);
            return (ApiResponse<PostDetail>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "postInfo error: " + e);
            return new ApiResponse<PostDetail>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Requests the viewByUser path for one user and one post. Here sort goes in a query parameter
     * rather than a path slot, with the same mapping as postDetail. userId 8, tieId 42, page 1 and
     * reverse true give /tieba/tie/viewByUser-8-42-1-20.html?sort=0.
     */
    @Override
    public ApiResponse<PostDetail> postDetailByUser(Map<String, String> headers, long userId, long tieId, int pageIndex, boolean reverse) {
        Type type = new TypeToken<ApiResponse<PostDetail>>() {
        }.getType();
        try {
            String url = String.format("/tieba/tie/viewByUser-%d-%d-%d-20.html?sort=%d", userId, tieId, pageIndex, (reverse ? 0 : 1));
            return (ApiResponse<PostDetail>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "postDetail error: " + e);
            return new ApiResponse<PostDetail>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Hands tieId and ownerId to getJson2 as its second argument, the slot the path-only fetches
     * leave null. How that map is put on the wire is decided inside HttpEngine.
     */
    @Override
    public ApiResponse<PostCanComment> postCanComment(Map<String, String> headers, long tieId, long ownerId) {
        Type type = new TypeToken<ApiResponse<PostCanComment>>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("tieId", String.valueOf(tieId));
            bodys.put("ownerId", String.valueOf(ownerId));
            String url = HttpEngine.toTiebaUrl("/tieba/tie/tieCommentEdit");
            return (ApiResponse<PostCanComment>) apiClient.getJson2(url, bodys, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "postCanComment error: " + e);
            return new ApiResponse<PostCanComment>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Posts a reply with an identical body whatever type is; type 2 picks the group endpoint and
     * any other value the plain one. tieId is always sent. Content is sent only when
     * StringUtil.isEmpty reports it non-empty. beCmtId is taken only from the first vararg, and
     * only when it is positive.
     */
    @Override
    public ApiResponse<CommentId> addTieComment(int type, Map<String, String> headers, long tieId, String cmtContent, String mcCookie, List<ContributeImageItem> imgList, long... beCmtId) {
        Type typeToken = new TypeToken<ApiResponse<CommentId>>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("tieId", String.valueOf(tieId));
            if (!StringUtil.isEmpty(cmtContent))
                bodys.put("content", cmtContent);
            // The selbezoToken field is not mcCookie itself but the result of XorCipher.decrypt
            // applied to it with the text from XorTextUtil.getDecodedText(). An empty mcCookie
            // sends no token field at all.
            if (!StringUtil.isEmpty(mcCookie))
                bodys.put("selbezoToken", XorCipher.decrypt(mcCookie, XorTextUtil.getDecodedText()));
            if (beCmtId.length > 0 && beCmtId[0] > 0)
                bodys.put("beCmtId", String.valueOf(beCmtId[0]));
            // Each image adds four keys that carry its index in the name, so two images give
            // imageList[0].title through imageList[1].height, eight entries in all. Because the
            // index is part of the key, the unordered HashMap does not lose the image order. Width
            // and height are converted to text with String.valueOf.
            if (imgList != null && imgList.size() > 0) {
                for (int i = 0; i < imgList.size(); ++i) {
                    bodys.put(String.format("imageList[%d].title", i), imgList.get(i).getImageTitle());
                    bodys.put(String.format("imageList[%d].bigImageUrl", i), imgList.get(i).getBigImageUrl());
                    bodys.put(String.format("imageList[%d].width", i), String.valueOf(imgList.get(i).getImageWidth()));
                    bodys.put(String.format("imageList[%d].height", i), String.valueOf(imgList.get(i).getImageHeight()));
                }
            }
            // Both branches send the same map through postJson2; only the path differs.
            if (type == 2) {
                String url = HttpEngine.toTiebaUrl("/tieba/group/addTieComment");
                return (ApiResponse<CommentId>) apiClient.postJson2(url, bodys, typeToken, headers);
            } else {
                String url = HttpEngine.toTiebaUrl("/tieba/tie/addTieComment");
                return (ApiResponse<CommentId>) apiClient.postJson2(url, bodys, typeToken, headers);
            }
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "addTieComment error: " + e);
            return new ApiResponse<CommentId>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Reports a post, or one of its comments when the first commentId is positive. reason and
     * reasonCode are put under informTypes and validateCode with no emptiness check, unlike the
     * optional fields in addTieComment.
     */
    @Override
    public ApiResponse informPost(Map<String, String> headers, long tieId, String reason, String reasonCode, long... commentId) {
        // The raw TypeToken<ApiResponse> gives Gson no type argument for the data part, so only
        // the plain ApiResponse shape is requested.
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("tieId", String.valueOf(tieId));
            bodys.put("informTypes", reason);
            bodys.put("validateCode", reasonCode);
            if (commentId.length > 0 && commentId[0] > 0)
                bodys.put("commentId", String.valueOf(commentId[0]));
            String url = HttpEngine.toTiebaUrl("/tieba/tie/inform");
            return (ApiResponse) apiClient.postJson2(url, bodys, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "inform error: " + e);
            return new ApiResponse<CommentId>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Sends the same body as informPost, tieId plus an optional positive first commentId, but
     * without the reason fields, and posts it to /tieba/tie/light.
     */
    @Override
    public ApiResponse lightPost(Map<String, String> headers, long tieId, long... commentId) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("tieId", String.valueOf(tieId));
            if (commentId.length > 0 && commentId[0] > 0)
                bodys.put("commentId", String.valueOf(commentId[0]));
            String url = HttpEngine.toTiebaUrl("/tieba/tie/light");
            return (ApiResponse) apiClient.postJson2(url, bodys, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "light error: " + e);
            return new ApiResponse<CommentId>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Sends only tieId to /tieba/tie/store. uncollectPost sends the same body to the unStore path.
     */
    @Override
    public ApiResponse collectPost(Map<String, String> headers, long tieId) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("tieId", String.valueOf(tieId));
            String url = HttpEngine.toTiebaUrl("/tieba/tie/store");
            return (ApiResponse) apiClient.postJson2(url, bodys, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "collect error: " + e);
            return new ApiResponse<CommentId>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Mirrors collectPost field for field; only the path, /tieba/tie/unStore, differs.
     */
    @Override
    public ApiResponse uncollectPost(Map<String, String> headers, long tieId) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("tieId", String.valueOf(tieId));
            String url = HttpEngine.toTiebaUrl("/tieba/tie/unStore");
            return (ApiResponse) apiClient.postJson2(url, bodys, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "uncollect error: " + e);
            return new ApiResponse<CommentId>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Deletes a post by tieId through deleteTie. deletePostByModerator sends the same body to a
     * separate path, so the method chosen, not any field in the body, decides which endpoint is
     * used.
     */
    @Override
    public ApiResponse deletePost(Map<String, String> headers, long tieId) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("tieId", String.valueOf(tieId));
            String url = HttpEngine.toTiebaUrl("/tieba/tie/deleteTie");
            return (ApiResponse) apiClient.postJson2(url, bodys, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "delPost error: " + e);
            return new ApiResponse(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * The body key here is tieCmtId, not tieId, because the id passed in names a reply rather than
     * a post.
     */
    @Override
    public ApiResponse deletePostReply(Map<String, String> headers, long id) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("tieCmtId", String.valueOf(id));
            String url = HttpEngine.toTiebaUrl("/tieba/tie/deleteTieCmt");
            return (ApiResponse) apiClient.postJson2(url, bodys, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "delPostReply error: " + e);
            return new ApiResponse(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Same tieId-only body as deletePost, posted to the deleteTieByModerator path instead.
     */
    @Override
    public ApiResponse deletePostByModerator(Map<String, String> headers, long tieId) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("tieId", String.valueOf(tieId));
            String url = HttpEngine.toTiebaUrl("/tieba/tie/deleteTieByModerator");
            return (ApiResponse) apiClient.postJson2(url, bodys, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "delPost error: " + e);
            return new ApiResponse(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Same tieCmtId body as deletePostReply, posted to the deleteTieCmtByModerator path instead.
     */
    @Override
    public ApiResponse deletePostReplyByModerator(Map<String, String> headers, long id) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("tieCmtId", String.valueOf(id));
            String url = HttpEngine.toTiebaUrl("/tieba/tie/deleteTieCmtByModerator");
            return (ApiResponse) apiClient.postJson2(url, bodys, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "delPostReply error: " + e);
            return new ApiResponse(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Only type 1 uses the /tieba/tie/ path; any other value, not just 2, falls through to the
     * group path with the _cache suffix. tiebaId 5, userId 8 and type 1 give
     * /tieba/tie/userPrivilege-5-8.html.
     */
    @Override
    public ApiResponse<ForumOperationList> getManagerUserRole(Map<String, String> headers, long tiebaId, long userId, int type) {
        Type tt = new TypeToken<ApiResponse<ForumOperationList>>() {
        }.getType();
        try {
            if (type == 1) {
                String url = HttpEngine.toTiebaUrl(String.format("/tieba/tie/userPrivilege-%d-%d.html", tiebaId, userId));
                return (ApiResponse<ForumOperationList>) apiClient.getJson2(url, null, tt, headers);
            } else {
                String url = HttpEngine.toTiebaUrl(String.format("/tieba/group/userPrivilege-%d-%d_cache.html", tiebaId, userId));
                return (ApiResponse<ForumOperationList>) apiClient.getJson2(url, null, tt, headers);
            }
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getManagerUserRole error: " + e);
            return new ApiResponse<>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * A materialId of zero or below leaves the last slot empty. userId 8, page 1 and materialId 0
     * give /tieba/tie/list/publish/8-1-20-.html, while materialId 4 gives
     * /tieba/tie/list/publish/8-1-20-4.html. The cut-off here is <= 0, whereas the forum list
     * methods blank only negative values and write 0 out.
     */
    @Override
    public ApiResponse<PostList> getMyPostList(Map<String, String> headers, long userId, int pageIndex, long materialId) {
        Type type = new TypeToken<ApiResponse<PostList>>() {
        }.getType();
        try {
            if (materialId <= 0) {
                String url = HttpEngine.toTiebaUrl(String.format("/tieba/tie/list/publish/%d-%d-20-.html", userId, pageIndex));
                return (ApiResponse<PostList>) apiClient.getJson2(url, null, type, headers);
            } else {
                String url = HttpEngine.toTiebaUrl(String.format("/tieba/tie/list/publish/%d-%d-20-%d.html", userId, pageIndex, materialId));
                return (ApiResponse<PostList>) apiClient.getJson2(url, null, type, headers);
            }
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getMyPostList error: " + e);
            return new ApiResponse<>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Uses the same branching on materialId as getMyPostList, under the publishCmt path, and
     * decodes the reply as PostReplyList.
     */
    @Override
    public ApiResponse<PostReplyList> getMyReplyList(Map<String, String> headers, long userId, int pageIndex, long materialId) {
        Type type = new TypeToken<ApiResponse<PostReplyList>>() {
        }.getType();
        try {
            if (materialId <= 0) {
                String url = HttpEngine.toTiebaUrl(String.format("/tieba/tie/list/publishCmt/%d-%d-20-.html", userId, pageIndex));
                return (ApiResponse<PostReplyList>) apiClient.getJson2(url, null, type, headers);
            } else {
                String url = HttpEngine.toTiebaUrl(String.format("/tieba/tie/list/publishCmt/%d-%d-20-%d.html", userId, pageIndex, materialId));
                return (ApiResponse<PostReplyList>) apiClient.getJson2(url, null, type, headers);
            }
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getMyReplyList error: " + e);
            return new ApiResponse<>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Has no material slot: userId 8 and page 3 give /tieba/tie/list/store/8-3-20.html.
     */
    @Override
    public ApiResponse<PostList> getMyFavoritePostList(Map<String, String> headers, long userId, int pageIndex) {
        Type type = new TypeToken<ApiResponse<PostList>>() {
        }.getType();
        try {
            String url = HttpEngine.toTiebaUrl(String.format("/tieba/tie/list/store/%d-%d-20.html", userId, pageIndex));
            return (ApiResponse<PostList>) apiClient.getJson2(url, null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getMyFavoritePostList error: " + e);
            return new ApiResponse<>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * forumId goes in the query string as tiebaId, while the post id, if any, goes in the body as
     * tieId. When postId is 0 or below, postJson2 receives a null map rather than an empty one.
     */
    @Override
    public ApiResponse<PostCanComment> canSubmitPost(Map<String, String> headers, long forumId, long postId) {
        Type type = new TypeToken<ApiResponse<PostCanComment>>() {
        }.getType();
        // Declared before the try so that it can stay null when no post id is given.
        Map<String, String> bodys = null;
        try {
            if (postId > 0) {
                bodys = new HashMap<String, String>();
                bodys.put("tieId", String.valueOf(postId));
            }
            String url = HttpEngine.toTiebaUrl(String.format("/tieba/tie/tieEdit?tiebaId=%d", forumId));
            return (ApiResponse<PostCanComment>) apiClient.postJson2(url, bodys, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "canSubmitPost error: " + e);
            return new ApiResponse<PostCanComment>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Builds the new-post form. selbezoToken, tiebaId, title, content and tieTypeSupport (fixed at
     * "1") are always put. tieTypeId is put only when typeId is 0 or above, so -1 leaves it out.
     * isGroup true posts to /tieba/group/addTie and false to /tieba/tie/addTie, with the same body
     * either way. The reply data is decoded as a Map from String to Long.
     */
    @Override
    public ApiResponse<Map<String, Long>> addPost(Map<String, String> headers, String token, boolean isGroup, long forumId, int typeId,
                                                  String topic, String content, List<ContributeImageItem> imgList,
                                                  List<McResources> refSources) {
        Type type = new TypeToken<ApiResponse<Map<String, Long>>>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("selbezoToken", token);
            bodys.put("tiebaId", String.valueOf(forumId));
            if (typeId >= 0) {
                bodys.put("tieTypeId", String.valueOf(typeId));
            }
            bodys.put("tieTypeSupport", "1");
            bodys.put("title", topic);
            bodys.put("content", content);
            // Image fields use the same four-keys-per-image scheme as addTieComment.
            if (imgList != null && imgList.size() > 0) {
                for (int i = 0; i < imgList.size(); ++i) {
                    bodys.put(String.format("imageList[%d].title", i), imgList.get(i).getImageTitle());
                    bodys.put(String.format("imageList[%d].bigImageUrl", i), imgList.get(i).getBigImageUrl());
                    bodys.put(String.format("imageList[%d].width", i), String.valueOf(imgList.get(i).getImageWidth()));
                    bodys.put(String.format("imageList[%d].height", i), String.valueOf(imgList.get(i).getImageHeight()));
                }
            }
            // Each referenced resource becomes one indexed entry in the form 100-baseTypeId-id. A
            // resource with baseTypeId 3 and id 55 at index 0 gives
            // resourceTypeAndIdList[0]=100-3-55.
            if (refSources != null && refSources.size() > 0) {
                for (int i = 0; i < refSources.size(); ++i) {
                    McResources res = refSources.get(i);
                    bodys.put(String.format("resourceTypeAndIdList[%d]", i), String.format("100-%d-%d", res.getBaseTypeId(), res.getId()));
                }
            }
            if (isGroup) {
                String url = HttpEngine.toTiebaUrl("/tieba/group/addTie");
                return (ApiResponse<Map<String, Long>>) apiClient.postJson2(url, bodys, type, headers);
            } else {
                String url = HttpEngine.toTiebaUrl("/tieba/tie/addTie");
                return (ApiResponse<Map<String, Long>>) apiClient.postJson2(url, bodys, type, headers);
            }
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "addPost error: " + e);
            return new ApiResponse<Map<String, Long>>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Sends the whole edit in one request to /tieba/tie/updateTie, which has no group variant. The
     * body carries the fixed fields that addPost sends, plus id for the post. New images and
     * references use the same keys as addPost, and removals go under delTieImageIdList and
     * delTieRelList.
     */
    @Override
    public ApiResponse editPost(Map<String, String> headers, String token, long forumId, long postId, int typeId, String topic, String content, List<ContributeImageItem> addImgList, List<McResources> addRefResList, List<Integer> delImgList, List<McResources> delRefResList) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("selbezoToken", token);
            bodys.put("id", String.valueOf(postId));
            bodys.put("tiebaId", String.valueOf(forumId));
            if (typeId >= 0) {
                bodys.put("tieTypeId", String.valueOf(typeId));
            }
            bodys.put("tieTypeSupport", "1");
            bodys.put("title", topic);
            bodys.put("content", content);
            if (addImgList != null && addImgList.size() > 0) {
                for (int i = 0; i < addImgList.size(); ++i) {
                    bodys.put(String.format("imageList[%d].title", i), addImgList.get(i).getImageTitle());
                    bodys.put(String.format("imageList[%d].bigImageUrl", i), addImgList.get(i).getBigImageUrl());
                    bodys.put(String.format("imageList[%d].width", i), String.valueOf(addImgList.get(i).getImageWidth()));
                    bodys.put(String.format("imageList[%d].height", i), String.valueOf(addImgList.get(i).getImageHeight()));
                }
            }
            if (addRefResList != null && addRefResList.size() > 0) {
                for (int i = 0; i < addRefResList.size(); ++i) {
                    McResources res = addRefResList.get(i);
                    bodys.put(String.format("resourceTypeAndIdList[%d]", i), String.format("100-%d-%d", res.getBaseTypeId(), res.getId()));
                }
            }
            // Null ids are skipped, and the counter advances only for kept ids, so the indices
            // have no gaps. The list [5, null, 9] gives delTieImageIdList[0]=5 and
            // delTieImageIdList[1]=9.
            if (delImgList != null && delImgList.size() > 0) {
                int i = 0;
                for (Integer id : delImgList) {
                    if (id != null) {
                        bodys.put(String.format("delTieImageIdList[%d]", i), String.valueOf(id));
                        ++i;
                    }
                }
            }
            // Removed references use the same 100-baseTypeId-id format as added ones but have
            // their own index counting from zero. Additions and removals can therefore be sent
            // together without their keys clashing.
            if (delRefResList != null && delRefResList.size() > 0) {
                for (int i = 0; i < delRefResList.size(); ++i) {
                    McResources res = delRefResList.get(i);
                    bodys.put(String.format("delTieRelList[%d]", i), String.format("100-%d-%d", res.getBaseTypeId(), res.getId()));
                }
            }
            String url = HttpEngine.toTiebaUrl("/tieba/tie/updateTie");
            return (ApiResponse) apiClient.postJson2(url, bodys, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "editPost error: " + e);
            return new ApiResponse(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Passes tieId and tieCmtId to getJson2 as a field map, like postCanComment, and decodes the
     * reply as CommentCheckEntity.
     */
    @Override
    public ApiResponse<CommentCheckEntity> checkPostReply(Map<String, String> headers, long postId, long postReplyId) {
        Type type = new TypeToken<ApiResponse<CommentCheckEntity>>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("tieId", String.valueOf(postId));
            bodys.put("tieCmtId", String.valueOf(postReplyId));
            String url = HttpEngine.toTiebaUrl("/tieba/tie/check");
            return (ApiResponse<CommentCheckEntity>) apiClient.getJson2(url, bodys, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "checkPostReply error: " + e);
            return new ApiResponse<CommentCheckEntity>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * The path ends in _cache.html: postId 42 gives /tieba/tie/refeResource-42_cache.html.
     */
    @Override
    public ApiResponse<RefResourceList> getPostRefResources(Map<String, String> headers, long postId) {
        Type type = new TypeToken<ApiResponse<RefResourceList>>() {
        }.getType();
        String url = String.format("/tieba/tie/refeResource-%d_cache.html", postId);
        try {
            return (ApiResponse<RefResourceList>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getPostRefResources error: " + e);
            return new ApiResponse<RefResourceList>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Only materialId is blanked when negative; the fourth slot is always empty in this format,
     * which leaves a trailing dash. forumId 5, page 1 and materialId -1 give
     * /tieba/group/members/listWithPublishTime-5-1--.html.
     */
    @Override
    public ApiResponse<PostList> getGroupOwnerPostList(Map<String, String> headers, int forumId, int pageIndex, long materialId) {
        Type type = new TypeToken<ApiResponse<PostList>>() {
        }.getType();
        String url = String.format("/tieba/group/members/listWithPublishTime-%d-%d-%s-.html", forumId, pageIndex,
                (materialId < 0 ? "" : materialId + ""));
        try {
            return (ApiResponse<PostList>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getGroupOwnerPostList error: " + e);
            return new ApiResponse<PostList>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * The path has an empty slot between forumId and pageIndex. forumId 5, page 1 and size 20 give
     * /tieba/group/members/works-5--1-20_cache.html.
     */
    @Override
    public ApiResponse<VfansWorkResult> getGroupWorks(Map<String, String> headers, int pageIndex, int pageSize, long forumId) {
        Type type = new TypeToken<ApiResponse<VfansWorkResult>>() {
        }.getType();
        String url = String.format("/tieba/group/members/works-%d--%d-%d_cache.html", forumId, pageIndex, pageSize);
        try {
            return (ApiResponse<VfansWorkResult>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getGroupWorks error: " + e);
            return new ApiResponse<VfansWorkResult>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Requests a group's members through a single path with no page slots.
     */
    @Override
    public ApiResponse<GroupMember> getGroupMember(Map<String, String> headers, long forumId) {
        Type type = new TypeToken<ApiResponse<GroupMember>>() {
        }.getType();
        String url = String.format("/tieba/group/members/all-%d.html", forumId);
        try {
            return (ApiResponse<GroupMember>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getGroupMember error: " + e);
            return new ApiResponse<GroupMember>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Slots go in the order forumId, page, size: forumId 5, page 1 and size 20 give
     * /tieba/group/members/activity-5-1-20.html.
     */
    @Override
    public ApiResponse<VfansMemberResult> getGroupActivityMember(Map<String, String> headers, long forumId, int pageIndex, int pageSize) {
        Type type = new TypeToken<ApiResponse<VfansMemberResult>>() {
        }.getType();
        String url = String.format("/tieba/group/members/activity-%d-%d-%d.html", forumId, pageIndex, pageSize);
        try {
            return (ApiResponse<VfansMemberResult>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getGroupActivityMember error: " + e);
            return new ApiResponse<VfansMemberResult>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * The path is fixed, and the group id is sent in the body as tiebaId through postJson2.
     */
    @Override
    public ApiResponse joinGroup(Map<String, String> headers, long forumId) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        String url = String.format("/tieba/group/members/join", forumId);
        Map<String, String> params = new HashMap<>();
        params.put("tiebaId", String.valueOf(forumId));
        try {
            return (ApiResponse) apiClient.postJson2(HttpEngine.toTiebaUrl(url), params, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "joinGroup error: " + e);
            return new ApiResponse<>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Requests the manager list of a group by id and decodes it as UserInfoItems.
     */
    @Override
    public ApiResponse<UserInfoItems> getGroupManagers(Map<String, String> headers, long forumId) {
        Type type = new TypeToken<ApiResponse<UserInfoItems>>() {
        }.getType();
        String url = String.format("/tieba/group/members/manager-%d.html", forumId);
        try {
            return (ApiResponse<UserInfoItems>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getGroupManagers error: " + e);
            return new ApiResponse<UserInfoItems>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * The ids follow a slash, as in the attention list. forumId 5, page 1 and size 20 give
     * /tieba/group/members/blackMembers/5-1-20.html.
     */
    @Override
    public ApiResponse<UserInfoItems> getGroupBlackList(Map<String, String> headers, long forumId, int pageIndex, int pageSize) {
        Type type = new TypeToken<ApiResponse<UserInfoItems>>() {
        }.getType();
        String url = String.format("/tieba/group/members/blackMembers/%d-%d-%d.html", forumId, pageIndex, pageSize);
        try {
            return (ApiResponse<UserInfoItems>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getGroupBlackList error: " + e);
            return new ApiResponse<UserInfoItems>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Maps types 1 to 6 onto the field names that editGroup uses as body keys: 1 iconUrl, 2 name,
     * 3 borderImage, 4 memberName, 5 subjectName, 6 brief. The chosen name goes into the path, so
     * forumId 5 with type 2 posts to /tieba/group/edit/5/name with no body. The two numberings
     * need to stay in step.
     */
    @Override
    public ApiResponse<PostCanComment> canEditGroup(Map<String, String> headers, long forumId, int type) {
        Type typeToken = new TypeToken<ApiResponse<PostCanComment>>() {
        }.getType();
        try {
            String t = "";
            switch (type) {
                case 1:
                    t = "iconUrl";
                    break;
                case 2:
                    t = "name";
                    break;
                case 3:
                    t = "borderImage";
                    break;
                case 4:
                    t = "memberName";
                    break;
                case 5:
                    t = "subjectName";
                    break;
                case 6:
                    t = "brief";
                    break;
            }
            String url = HttpEngine.toTiebaUrl(String.format("/tieba/group/edit/%d/%s", forumId, t));
            return (ApiResponse<PostCanComment>) apiClient.postJson2(url, null, typeToken, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "canEditGroup error: " + e);
            return new ApiResponse<>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Puts the token and one field chosen by type into the body, keyed by the same names that
     * canEditGroup uses. The group id is joined to the path by concatenation, so forumId 5 gives
     * /tieba/group/update/5.
     */
    @Override
    public ApiResponse<ForumResult> editGroup(Map<String, String> headers, long forumId, String mcToken, int type, String content) {
        Type typeToken = new TypeToken<ApiResponse<ForumResult>>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("selbezoToken", mcToken);
            if (type == 1) {
                bodys.put("iconUrl", content);
            } else if (type == 2) {
                bodys.put("name", content);
            } else if (type == 3) {
                bodys.put("borderImage", content);
            } else if (type == 4) {
                bodys.put("memberName", content);
            } else if (type == 5) {
                bodys.put("subjectName", content);
            } else if (type == 6) {
                bodys.put("brief", content);
            } else {
                // For any type outside 1 to 6 this returns a locally built 400 response before any
                // request is sent.
                return new ApiResponse<>(HttpURLConnection.HTTP_BAD_REQUEST, "参数错误");
            }
            String url = HttpEngine.toTiebaUrl("/tieba/group/update/" + forumId);
            return (ApiResponse<ForumResult>) apiClient.postJson2(url, bodys, typeToken, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "editGroup error: " + e);
            return new ApiResponse<>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Requests the same group info path that forumInfo uses for type 2, but decodes the reply as
     * VfansInfoResult instead of Forum.
     */
    @Override
    public ApiResponse<VfansInfoResult> getGroupInfo(Map<String, String> headers, long forumId) {
        Type type = new TypeToken<ApiResponse<VfansInfoResult>>() {
        }.getType();
        try {
            String url = HttpEngine.toTiebaUrl(String.format("/tieba/group/info-%d.html", forumId));
            return (ApiResponse<VfansInfoResult>) apiClient.getJson2(url, null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getGroupInfo error: " + e);
            return new ApiResponse<VfansInfoResult>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Counterpart of joinGroup: it sends the same tiebaId body and posts it to
     * /tieba/group/members/remove.
     */
    @Override
    public ApiResponse existGroup(Map<String, String> headers, long forumId) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        String url = String.format("/tieba/group/members/remove", forumId);
        Map<String, String> params = new HashMap<>();
        params.put("tiebaId", String.valueOf(forumId));
        try {
            return (ApiResponse) apiClient.postJson2(HttpEngine.toTiebaUrl(url), params, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "existGroup error: " + e);
            return new ApiResponse<>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Takes no arguments and calls the three-argument getJson2, so no caller headers are sent.
     * Unlike the other methods, it creates its TypeToken inside the try.
     */
    @Override
    public ApiResponse getCommentsForbidReason() {
        try {
            Type typeToken = new TypeToken<ApiResponse>() {
            }.getType();
            String url = HttpEngine.toTiebaUrl("/tieba/group/forbid/reason_cache.html");
            return (ApiResponse) apiClient.getJson2(url, null, typeToken);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "commentsForbid error: " + e);
            return new ApiResponse<>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Posts tieId, userId, dates and reason, each as text. reason goes through String.valueOf, so
     * a null reason is sent as the text "null" rather than being left out. An IOException returns
     * null rather than a 502 response, so callers must null-check the BaseRespone.
     */
    @Override
    public BaseRespone forbidComments(long userId, long tieId, int dates, String reason, Map<String, String> headers) {
        Type typeToken = new TypeToken<BaseRespone>() {
        }.getType();
        try {
            Map<String, String> bodys = new HashMap<String, String>();
            bodys.put("tieId", String.valueOf(tieId));
            bodys.put("userId", String.valueOf(userId));
            bodys.put("dates", String.valueOf(dates));
            bodys.put("reason", String.valueOf(reason));
            String url = HttpEngine.toTiebaUrl("/tieba/group/doForbid/");
            return (BaseRespone) apiClient.postJson2(url, bodys, typeToken, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "commentsForbid error: " + e);
            return null;
        }
    }

    /**
     * Appends id to the path as given, with no encoding, and requests it through getJson2 with no
     * body. An IOException returns null.
     */
    @Override
    public BaseRespone lockComments(String id, Map<String, String> headers) {
        Type typeToken = new TypeToken<BaseRespone>() {
        }.getType();
        try {
            String url = HttpEngine.toTiebaUrl("/tieba/group/doLock/" + id);
            return (BaseRespone) apiClient.getJson2(url, null, typeToken, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "commentsLock error: " + e);
            return null;
        }
    }

    /**
     * Has the same shape as lockComments but uses the doTopest path, and also returns null on an
     * IOException.
     */
    @Override
    public BaseRespone topComments(String id, Map<String, String> headers) {
        Type typeToken = new TypeToken<BaseRespone>() {
        }.getType();
        try {
            String url = HttpEngine.toTiebaUrl("/tieba/group/doTopest/" + id);
            return (BaseRespone) apiClient.getJson2(url, null, typeToken, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "commentsTopest error: " + e);
            return null;
        }
    }

    /**
     * Has the same shape as lockComments but uses the doBest path, and also returns null on an
     * IOException.
     */
    @Override
    public BaseRespone bestComments(String id, Map<String, String> headers) {
        Type typeToken = new TypeToken<BaseRespone>() {
        }.getType();
        try {
            String url = HttpEngine.toTiebaUrl("/tieba/group/doBest/" + id);
            return (BaseRespone) apiClient.getJson2(url, null, typeToken, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "commentsBest error: " + e);
            return null;
        }
    }

    /**
     * Passes the relative path straight to getJson without toTiebaUrl and without headers, and
     * returns null on failure. The positional specifiers place the code of
     * McResourceDeviceTypeEnums.android first, then pageIndex and pageSize.
     */
    @Override
    public ApiResponse<MTopicResult> getTopicList(int pageIndex, int pageSize) {
        Type type = new TypeToken<ApiResponse<MTopicResult>>() {
        }.getType();
        try {
            String url = String.format("/tieba/topic/list-%1$s-%2$s-%3$s.html", McResourceDeviceTypeEnums.android.getCode(),
                    pageIndex, pageSize);
            return (ApiResponse<MTopicResult>) apiClient.getJson(url, null, type);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getMTopicList error: " + e);
            return null;
        }
    }

    /**
     * The slots go orderType first and then topicId, even though topicId is the first parameter.
     * orderType 1, topicId 7, page 1 and size 20 give /tieba/topic/detail-1-7-1-20.html. Like
     * getTopicList, it uses getJson without toTiebaUrl and returns null on failure.
     */
    @Override
    public ApiResponse<MPostResult> getTopicDetail(long topicId, int orderType, int pageIndex, int pageSize) {
        Type typeToken = new TypeToken<ApiResponse<MPostResult>>() {
        }.getType();
        try {
            String url = String.format("/tieba/topic/detail-%1$s-%2$s-%3$s-%4$s.html", orderType, topicId, pageIndex, pageSize);
            return (ApiResponse<MPostResult>) apiClient.getJson(url, null, typeToken);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getMTopicList error: " + e);
            return null;
        }
    }

    /**
     * A negative forumId leaves its slot empty: forumId -1, page 1 and size 20 give
     * /tieba/topic/tieba/topics--1-20.html.
     */
    @Override
    public ApiResponse<MTopicResult> getForumTopics(Map<String, String> headers, int pageIndex, int pageSize, long forumId) {
        Type type = new TypeToken<ApiResponse<MTopicResult>>() {
        }.getType();
        String url = String.format("/tieba/topic/tieba/topics-%s-%d-%d.html",
                (forumId < 0 ? "" : forumId + ""),
                pageIndex, pageSize);
        try {
            return (ApiResponse<MTopicResult>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getMTopicOfForum error: " + e);
            return new ApiResponse<MTopicResult>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Unlike searchPost, the URL-encoded keyword goes into a path slot rather than a query
     * parameter. A negative forumId is blanked in the second slot.
     */
    @Override
    public ApiResponse<MTopicResult> searchTopics(Map<String, String> headers, int pageIndex, int pageSize, String keyword, long forumId) {
        Type type = new TypeToken<ApiResponse<MTopicResult>>() {
        }.getType();
        String url = String.format("/tieba/topic/tieba/querytopics-%s-%s-%d-%d.html",
                StringUtil.urlEncode(keyword), (forumId < 0 ? "" : forumId + ""), pageIndex, pageSize);
        try {
            return (ApiResponse<MTopicResult>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "searchMTopic error: " + e);
            return new ApiResponse<MTopicResult>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Uses a /msg/ path rather than a /tieba/ one, but still passes it through toTiebaUrl, and
     * decodes the reply as MessageGlobalCounts.
     */
    @Override
    public ApiResponse<MessageGlobalCounts> getAttentionCounts(Map<String, String> headers) {
        Type type = new TypeToken<ApiResponse<MessageGlobalCounts>>() {
        }.getType();
        try {
            String url = HttpEngine.toTiebaUrl("/msg/msgTieAttend");
            return (ApiResponse<MessageGlobalCounts>) apiClient.getJson2(url, null, type, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getMAttentionInfo error: " + e);
            return new ApiResponse<MessageGlobalCounts>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }

    /**
     * Has the same shape as lockComments on the doRecommend path: tieId is appended as given, and
     * an IOException returns null.
     */
    @Override
    public BaseRespone recommendPost(String tieId, Map<String, String> headers) {
        Type typeToken = new TypeToken<BaseRespone>() {
        }.getType();
        try {
            String url = HttpEngine.toTiebaUrl("/tieba/group/doRecommend/" + tieId);
            return (BaseRespone) apiClient.getJson2(url, null, typeToken, headers);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "recommendPost error: " + e);
            return null;
        }
    }

    /**
     * String.format with no arguments returns the text unchanged. The three-argument getJson2 is
     * used, so no headers are sent.
     */
    @Override
    public ApiResponse<PostList> getRandomPosts() {
        Type type = new TypeToken<ApiResponse<PostList>>() {
        }.getType();
        String url = String.format("/tieba/tie/recommend4Random.html");
        try {
            return (ApiResponse<PostList>) apiClient.getJson2(HttpEngine.toTiebaUrl(url), null, type);
        } catch (IOException e) {
            Log.e("CommunityApiImpl", "getRandomHotData error: " + e);
            return new ApiResponse<PostList>(HttpURLConnection.HTTP_BAD_GATEWAY, "连接服务器失败");
        }
    }
}
