/*
 * Wraps the server's studio endpoints for lists, members, invitations, notices, subscriptions and
 * recommendations. Each method builds a path, often with String.format, and turns it into a full
 * URL with HttpEngine.toResUrl. It then passes the URL and a Gson TypeToken type to the shared
 * HttpEngine: reads go through getJson2, and writes go through postJson2 with a map of form
 * fields. On failure, some methods return an ApiResponse with code 502 and a connection-failed
 * message, while others return null, so callers must check for both. The class holds no state
 * besides the client reference, so calls can be made in any order.
 */
package com.selbezo.netapi.impl;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.selbezo.model.entity.UserInfoItems;
import com.selbezo.model.entity.UserResult;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.entity.personalworkspace.PersonalWorksListResult;
import com.selbezo.model.entity.workshop.WorkRoomListResult;
import com.selbezo.model.entity.workshop.WorkRoomMainPageResult;
import com.selbezo.model.entity.workshop.WorkRoomMemebersResult;
import com.selbezo.model.entity.workshop.WorkRoomWorkListResult;
import com.selbezo.model.entity.workshop.WorkShopStudioManagerInfoResult;
import com.selbezo.model.entity.workshop.WorkshopBulletinResult;
import com.selbezo.model.entity.workshop.WorkshopCreatePermissionResult;
import com.selbezo.model.entity.workshop.WorkshopInfoResult;
import com.selbezo.model.entity.workshop.WorkshopRecommendCountResult;
import com.selbezo.model.entity.workshop.WorkshopRecommendResourceResult;
import com.selbezo.netapi.NetApi;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 工作室相关api
 */
public class WorkshopApiImpl implements NetApi {

    /**
     * Comes from HttpEngine.getInstance() when each instance is created; every method sends its
     * request through this one reference.
     */
    private HttpEngine client = HttpEngine.getInstance();

    @Override
    public ApiResponse<WorkRoomMainPageResult> getWorkRoomMainPageList() {
        // The anonymous TypeToken subclass keeps the full generic type
        // ApiResponse<WorkRoomMainPageResult>, which erasure would otherwise lose, so getJson2 can
        // build the nested result type.
        Type type = new TypeToken<ApiResponse<WorkRoomMainPageResult>>() {
        }.getType();
        try {
            String url = HttpEngine.toResUrl("/studio/index.html");
            return client.getJson2(url, null, type);
        } catch (Exception e) {
            Log.e("WorkshopApiImpl", "getWorkRoomMainPageList error: " + e);
            // Catching Exception rather than IOException also turns runtime errors from URL
            // building or the request into this result. The message means "failed to connect to
            // server", and code 502 lets callers tell it apart from a server reply.
            return new ApiResponse<WorkRoomMainPageResult>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<WorkRoomListResult> getWorkRoomList(int categoryId, int pageNum) {
        Type type = new TypeToken<ApiResponse<WorkRoomListResult>>() {
        }.getType();
        try {
            // The page number comes before the fixed page size of 20, and the category id comes
            // last, which is the reverse of the parameter order. For example, categoryId 3 and
            // pageNum 2 give "/studio/list-2-20-3.html".
            String url = HttpEngine.toResUrl(String.format("/studio/list-%d-20-%d.html", pageNum, categoryId));
            return client.getJson2(url, null, type);
        } catch (Exception e) {
            Log.e("WorkshopApiImpl", "getWorkRoomList error: " + e);
            return new ApiResponse<WorkRoomListResult>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<WorkRoomWorkListResult> getWorkRoomWorkNewestList(int studotid, int pageNum) {
        Type type = new TypeToken<ApiResponse<WorkRoomWorkListResult>>() {
        }.getType();
        try {
            String url;
            // A negative pageNum leaves the last segment empty. For example, studotid 7 and
            // pageNum -1 give "listWithPublishTime-7-20-.html", while pageNum 0 is written out as
            // "-20-0.html".
            if (pageNum < 0)
                url = HttpEngine.toResUrl(String.format("/studio/resources/listWithPublishTime-%d-20-.html", studotid));
            else
                url = HttpEngine.toResUrl(String.format("/studio/resources/listWithPublishTime-%d-20-%d.html", studotid, pageNum));

            return client.getJson2(url, null, type);

        } catch (Exception e) {
            Log.e("WorkshopApiImpl", "getWorkRoomWorkNewestList error: " + e);
            return new ApiResponse<WorkRoomWorkListResult>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<WorkRoomWorkListResult> getWorkRoomWorkHotestList(int pageNum) {
        Type type = new TypeToken<ApiResponse<WorkRoomWorkListResult>>() {
        }.getType();
        try {
            // The page number is the only variable part, followed by the fixed size of 20.
            String url = HttpEngine.toResUrl(String.format("/studio/resources/hotList-%d-20.html", pageNum));
            return client.getJson2(url, null, type);

        } catch (Exception e) {
            Log.e("WorkshopApiImpl", "getWorkRoomWorkHotestList error: " + e);
            return new ApiResponse<WorkRoomWorkListResult>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<WorkRoomListResult> getWorkRoomHotSortList(int sortId, int pageNum) {
        Type type = new TypeToken<ApiResponse<WorkRoomListResult>>() {
        }.getType();
        try {
            // Uses the same layout as getWorkRoomList, with the page first, then size 20, then the
            // sort id. For example, sortId 1 and pageNum 3 give "/studio/hotList-3-20-1.html".
            String url = HttpEngine.toResUrl(String.format("/studio/hotList-%d-20-%d.html", pageNum, sortId));
            return client.getJson2(url, null, type);
        } catch (Exception e) {
            Log.e("WorkshopApiImpl", "getWorkRoomHotSortList error: " + e);
            return new ApiResponse<WorkRoomListResult>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<WorkRoomMemebersResult> getWorkShopMemebersList(long studoid, int type, int pageNum, Map<String, String> header) {
        // The int parameter is named type, so the reflected Type here is named t to avoid a clash.
        Type t = new TypeToken<ApiResponse<WorkRoomMemebersResult>>() {
        }.getType();
        try {
            // Segments follow the parameter order, studio id, member type, then page, with no
            // fixed page size. For example, 5, 1, 2 give "/studio/members/list-5-1-2.html".
            String url = HttpEngine.toResUrl(String.format("/studio/members/list-%d-%d-%d.html", studoid, type, pageNum));
            return client.getJson2(url, null, t, header);
        } catch (Exception e) {
            Log.e("WorkshopApiImpl", "getWorkShopMemebersList error: " + e);
            return new ApiResponse<WorkRoomMemebersResult>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<UserInfoItems> getWorkShopInviteUsers(long studioId, int page, Map<String, String> header) {
        Type type = new TypeToken<ApiResponse<UserInfoItems>>() {
        }.getType();
        try {
            // The positional specifiers %1$d and %2$d put the studio id first and the page second,
            // followed by a fixed size of 20. For example, 5 and 1 give
            // "getInviteUsers-5-1-20.html".
            String url = HttpEngine.toResUrl(String.format("/studio/members/getInviteUsers-%1$d-%2$d-20.html", studioId,
                    page));
            return client.getJson2(url, null, type, header);
        } catch (Exception e) {
            Log.e("WorkshopApiImpl", "getWorkShopInviteUsers error: " + e);
            return new ApiResponse<UserInfoItems>(502, "连接服务器失败");
        }
    }

    @Override
    public BaseRespone postWorkShopInvitation(long studioId, long memberUserId, Map<String, String> header) {
        Type type = new TypeToken<BaseRespone>() {
        }.getType();
        try {
            // The ids are sent as form fields, not path segments, and memberUserId is sent under
            // the key "userId".
            Map<String, String> params = new HashMap<>();
            params.put("studioId", String.valueOf(studioId));
            params.put("userId", String.valueOf(memberUserId));
            // String.format with no arguments returns the text unchanged because it contains no %
            // specifiers.
            String url = HttpEngine.toResUrl(String.format("/studio/members/invitation"));
            return client.postJson2(url, params, type, header);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "postWorkShopInvitation error: " + e);
            return null;
        }
    }

    @Override
    public BaseRespone postWorkShopInvitationVerify(long studioId, int verify, Map<String, String> header) {
        Type type = new TypeToken<BaseRespone>() {
        }.getType();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("studioId", String.valueOf(studioId));
            // The int verify value goes to the server as its decimal text, for example 1 becomes
            // "1".
            params.put("verify", String.valueOf(verify));
            String url = HttpEngine.toResUrl(String.format("/studio/members/verify"));
            return client.postJson2(url, params, type, header);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "postWorkShopInvitationVerify error: " + e);
            return null;
        }
    }

    @Override
    public ApiResponse postWorkShopAddNotice(long studioId, String title, String content, int topest, Map<String, String> header) {
        // Raw ApiResponse with no payload type, so the response data is not bound to any result
        // class.
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("studioId", String.valueOf(studioId));
            // String.valueOf on a null String reference uses the Object overload and returns the
            // four-letter text "null", so a null title or content is sent as that text rather than
            // dropped.
            params.put("title", String.valueOf(title));
            params.put("content", String.valueOf(content));
            // topest goes to the server as its decimal text, for example 1 becomes "1".
            params.put("topest", String.valueOf(topest));
            String url = HttpEngine.toResUrl("/studio/notice/addNotice");
            return client.postJson2(url, params, type, header);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "postWorkShopAddNotice error: " + e);
            return null;
        }
    }

    @Override
    public BaseRespone postWorkShopExit(long studioId, Map<String, String> header) {
        Type type = new TypeToken<BaseRespone>() {
        }.getType();
        try {
            Map<String, String> params = new HashMap<>();
            // Only the studio id is sent; the headers passed to postJson2 carry anything else the
            // request needs.
            params.put("studioId", String.valueOf(studioId));
            String url = HttpEngine.toResUrl(String.format("/studio/members/exit"));
            return client.postJson2(url, params, type, header);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "postWorkShopAddNotice error: " + e);
            return null;
        }
    }

    @Override
    public BaseRespone postWorkShopRemoveMember(long studioId, long memberId, Map<String, String> header) {
        Type type = new TypeToken<BaseRespone>() {
        }.getType();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("studioId", String.valueOf(studioId));
            // Unlike the invitation call, the member id goes under the key "memberUserId".
            params.put("memberUserId", String.valueOf(memberId));
            String url = HttpEngine.toResUrl(String.format("/studio/members/remove"));
            return client.postJson2(url, params, type, header);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "postWorkShopRemoveMember error: " + e);
            return null;
        }
    }

    @Override
    public BaseRespone postWorkShopMemberGrant(long studioId, long memberId, int type, Map<String, String> header) {
        Type t = new TypeToken<BaseRespone>() {
        }.getType();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("studioId", String.valueOf(studioId));
            params.put("memberUserId", String.valueOf(memberId));
            // The int type parameter is sent as "managerType", which is also why the reflected
            // type is named t.
            params.put("managerType", String.valueOf(type));
            String url = HttpEngine.toResUrl(String.format("/studio/members/grant"));
            return client.postJson2(url, params, t, header);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "postWorkShopMemberGrant error: " + e);
            return null;
        }
    }

    @Override
    public ApiResponse<WorkShopStudioManagerInfoResult> getWorkShopMemberGrantEdit(long studioId, Map<String, String> header) {
        Type t = new TypeToken<ApiResponse<WorkShopStudioManagerInfoResult>>() {
        }.getType();
        try {
            // A GET to a path ending in "_cache.html", sent with the caller's headers. For
            // example, studio 8 gives "/studio/members/grantEdit-8_cache.html".
            String url = HttpEngine.toResUrl(String.format("/studio/members/grantEdit-%d_cache.html", studioId));
            return client.getJson2(url, null, t, header);
        } catch (IOException e) {
            // Returns null on IOException rather than a 502 response.
            Log.e("WorkshopApiImpl", "postWorkShopMemberGrantEdit error: " + e);
            return null;
        }
    }

    @Override
    public ApiResponse<WorkRoomListResult> getSearchWorkRoom(String key, long itemID, int page) {
        Type t = new TypeToken<ApiResponse<WorkRoomListResult>>() {
        }.getType();
        try {
            String url;
            // A negative itemID drops the middle segment. For example, key "art", itemID -1 and
            // page 2 give "/studio/search-art-2_cache.html", and itemID 4 gives
            // "search-art-4-2_cache.html". The key is inserted with %s exactly as passed.
            if (itemID < 0)
                url = HttpEngine.toResUrl(String.format("/studio/search-%s-%d_cache.html", key, page));
            else
                url = HttpEngine.toResUrl(String.format("/studio/search-%s-%d-%d_cache.html", key, itemID, page));

            return client.getJson2(url, null, t);
        } catch (Exception e) {
            // Although every Exception is caught here, the result is null, not a 502 response.
            Log.e("WorkshopApiImpl", "getSearchWorkRoom error: " + e);
            return null;
        }
    }

    @Override
    public ApiResponse<WorkshopCreatePermissionResult> getWorkShopCreatePermission(Map<String, String> header) {
        Type t = new TypeToken<ApiResponse<WorkshopCreatePermissionResult>>() {
        }.getType();
        try {
            // Fixed path with no parameters; only the headers distinguish the calling user.
            String url = HttpEngine.toResUrl("/studio/createpermission");
            return client.getJson2(url, null, t, header);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "getWorkShopCreatePermission error: " + e);
            return null;
        }
    }

    @Override
    public ApiResponse<WorkshopInfoResult> getWorkshopInfo(long workshopId, Map<String, String> header) {
        Type type = new TypeToken<ApiResponse<WorkshopInfoResult>>() {
        }.getType();
        try {
            // The workshop id is the only path segment, for example 15 gives
            // "/studio/detail-15.html".
            String url = HttpEngine.toResUrl(String.format("/studio/detail-%d.html", workshopId));
            return client.getJson2(url, null, type, header);
        } catch (Exception e) {
            Log.e("WorkshopApiImpl", "getWorkshopInfo error: " + e);
            return new ApiResponse<WorkshopInfoResult>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<PersonalWorksListResult> getWorkshopWorksList(long studioId, int resourceType, int page, int pageSize, Map<String, String> heads) {
        Type type = new TypeToken<ApiResponse<PersonalWorksListResult>>() {
        }.getType();
        // When resourceType is zero or negative, the first segment is left empty. For example, 0,
        // 9, 1, 10 give "list--9-1-10.html", and 2, 9, 1, 10 give "list-2-9-1-10.html". The path
        // and URL are built before the try, so any exception there reaches the caller.
        String str = String.format("/studio/resources/list-%s-%d-%d-%d.html", resourceType > 0 ? resourceType + "" : "", studioId,
                page, pageSize);
        String url = HttpEngine.toResUrl(str);
        try {
            return client.getJson2(url, null, type, heads);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "getWorkshopWorksList error: " + e);
            // The diamond operator infers ApiResponse<PersonalWorksListResult> from the return
            // type.
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<WorkshopBulletinResult> getWorkshopBulletinList(long workShopId, int page, int pageSize, Map<String, String> heads) {
        Type type = new TypeToken<ApiResponse<WorkshopBulletinResult>>() {
        }.getType();
        // Formatting and URL building happen outside the try, so only the request itself is
        // covered by the IOException handler.
        String str = String.format("/studio/notice/allList-%d-%d-%d.html", workShopId, page, pageSize);
        String url = HttpEngine.toResUrl(str);
        try {
            return client.getJson2(url, null, type, heads);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "getWorkshopBulletinList error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse deleteWorkshopBulletin(long workShopId, long noticeId, Map<String, String> headers) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> params = new HashMap<>();
            // Both ids go as form fields; the notice to delete is chosen by noticeId within the
            // studio given by studioId.
            params.put("studioId", String.valueOf(workShopId));
            params.put("noticeId", String.valueOf(noticeId));
            String url = HttpEngine.toResUrl("/studio/notice/delNotice");
            return client.postJson2(url, params, type, headers);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "deleteWorkshopBulletin error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse subscribeWorkshop(long workShopId, Map<String, String> headers) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("studioId", String.valueOf(workShopId));
            // Subscribe and unsubscribe send the same single "studioId" field and differ only in
            // path.
            String url = HttpEngine.toResUrl("/studio/subscribe");
            return client.postJson2(url, params, type, headers);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "subscribeWorkshop error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse unsubscribeWorkshop(long workShopId, Map<String, String> headers) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("studioId", String.valueOf(workShopId));
            // Same form as subscribeWorkshop, posted to the unSubscribe path.
            String url = HttpEngine.toResUrl("/studio/unSubscribe");
            return client.postJson2(url, params, type, headers);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "unsubscribeWorkshop error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<WorkshopRecommendResourceResult> getRecommendResource(long studoiId, long userId, int page) {
        Type type = new TypeToken<ApiResponse<WorkshopRecommendResourceResult>>() {
        }.getType();
        try {
            // Studio, user and page fill three segments, followed by a fixed size of 20. For
            // example, 3, 42, 1 give "recommendListByUser-3-42-1-20.html". No headers are sent,
            // and an I/O failure returns null.
            String url = HttpEngine.toResUrl(String.format("/studio/members/recommendListByUser-%d-%d-%d-20.html",
                    studoiId, userId, page));
            return client.getJson2(url, null, type);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "getRecommendResource error: " + e);
            return null;
        }
    }

    @Override
    public ApiResponse recommendResource(long studioId, long memberUserId, long resourcesId, Map<String, String> header) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("studioId", String.valueOf(studioId));
            params.put("memberUserId", String.valueOf(memberUserId));
            // All three ids are sent as decimal text; postJson2 receives them together with the
            // caller's headers.
            params.put("resourcesId", String.valueOf(resourcesId));
            String url = HttpEngine.toResUrl("/studio/members/recommend");
            return client.postJson2(url, params, type, header);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "recommendResource error: " + e);
            return null;
        }
    }

    @Override
    public ApiResponse<WorkRoomListResult> getWorkshopSubscribeList(long workShopId, int page, int pageSize, Map<String, String> headers) {
        Type type = new TypeToken<ApiResponse<WorkRoomListResult>>() {
        }.getType();
        // Only the format step is outside the try; toResUrl and the request are inside it.
        String str = String.format("/studio/subscribeList-%d-%d-%d.html", workShopId, page, pageSize);
        try {
            String url = HttpEngine.toResUrl(str);
            return client.getJson2(url, null, type, headers);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "getWorkshopSubscribeList error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<UserResult> searchInviteUsers(String nickName, int page, Map<String, String> header) {
        Type type = new TypeToken<ApiResponse<UserResult>>() {
        }.getType();
        // The nickname is inserted with %s exactly as passed, followed by the page. For example,
        // "ann" and 2 give "search-ann-2_cache.html".
        String str = String.format("/studio/members/invite/search-%s-%d_cache.html", nickName, page);
        try {
            String url = HttpEngine.toResUrl(str);
            return client.getJson2(url, null, type, header);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "getWorkshopSubscribeList error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<WorkshopRecommendCountResult> getWorkshopRecommendCount(long workShopId, Map<String, String> headers) {
        Type type = new TypeToken<ApiResponse<WorkshopRecommendCountResult>>() {
        }.getType();
        // The id travels as a query parameter rather than a path segment. For example, 12 gives
        // "/studio/members/remainOfRecommend?studioId=12".
        String str = String.format("/studio/members/remainOfRecommend?studioId=%d", workShopId);
        try {
            String url = HttpEngine.toResUrl(str);
            return client.getJson2(url, null, type, headers);
        } catch (IOException e) {
            Log.e("WorkshopApiImpl", "getWrokshopRecommendCount error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }
}
