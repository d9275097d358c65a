/*
 * Declares blocking workshop calls: listing, searching and subscribing to workshops, managing
 * members and invitations, notices, works and recommendations. Reads that do not depend on the
 * user take no header map. Member changes return BaseRespone directly, while most other calls
 * return ApiResponse, some raw with no payload type, so callers handle both shapes.
 */
package com.selbezo.netapi;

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
import com.selbezo.netapi.response.ApiResponse;
import java.util.Map;

/**
 * 工作室接口
 */
public interface NetApi {

    /**
     * The only call here that takes no arguments.
     */
    ApiResponse<WorkRoomMainPageResult> getWorkRoomMainPageList();

    /**
     * Workshop lists page by pageNum with a categoryId or, in getWorkRoomHotSortList, a sortId.
     */
    ApiResponse<WorkRoomListResult> getWorkRoomList(int categoryId, int pageNum);

    ApiResponse<WorkRoomWorkListResult> getWorkRoomWorkNewestList(int studotid, int pageNum);

    /**
     * The hottest list takes only pageNum, while the newest list also takes an id.
     */
    ApiResponse<WorkRoomWorkListResult> getWorkRoomWorkHotestList(int pageNum);

    ApiResponse<WorkRoomListResult> getWorkRoomHotSortList(int sortId, int pageNum);

    /**
     * type and pageNum are sent with the header map.
     */
    ApiResponse<WorkRoomMemebersResult> getWorkShopMemebersList(long studoid, int type, int pageNum, Map<String, String> header);

    ApiResponse<UserInfoItems> getWorkShopInviteUsers(long studioId, int page, Map<String, String> header);

    /**
     * Invitation and InvitationVerify are paired: one names memberUserId, the other sends an int
     * verify for the same studioId.
     */
    BaseRespone postWorkShopInvitation(long studioId, long memberUserId, Map<String, String> header);

    BaseRespone postWorkShopInvitationVerify(long studioId, int verify, Map<String, String> header);

    /**
     * Returns a raw ApiResponse, unlike the BaseRespone member calls around it; topest is sent as
     * an int with title and content.
     */
    ApiResponse postWorkShopAddNotice(long studioId, String title, String content, int topest, Map<String, String> header);

    BaseRespone postWorkShopExit(long studioId, Map<String, String> header);

    /**
     * RemoveMember and MemberGrant both identify the member by memberId; MemberGrant adds type.
     */
    BaseRespone postWorkShopRemoveMember(long studioId, long memberId, Map<String, String> header);

    BaseRespone postWorkShopMemberGrant(long studioId, long memberId, int type, Map<String, String> header);

    ApiResponse<WorkShopStudioManagerInfoResult> getWorkShopMemberGrantEdit(long studioId, Map<String, String> header);

    /**
     * Search takes no header map; itemID is sent with key and page.
     */
    ApiResponse<WorkRoomListResult> getSearchWorkRoom(String key, long itemID, int page);

    /**
     * Takes only the header map, so the result depends on the caller's session.
     */
    ApiResponse<WorkshopCreatePermissionResult> getWorkShopCreatePermission(Map<String, String> header);

    ApiResponse<WorkshopInfoResult> getWorkshopInfo(long workshopId, Map<String, String> header);

    /**
     * resourceType, page and pageSize are sent with the headers; the result reuses
     * PersonalWorksListResult.
     */
    ApiResponse<PersonalWorksListResult> getWorkshopWorksList(long studioId, int resourceType, int page, int pageSize, Map<String, String> heads);

    ApiResponse<WorkshopBulletinResult> getWorkshopBulletinList(long workShopId, int page, int pageSize, Map<String, String> heads);

    /**
     * deleteWorkshopBulletin, subscribeWorkshop and unsubscribeWorkshop return a raw ApiResponse.
     */
    ApiResponse deleteWorkshopBulletin(long workShopId, long noticeId, Map<String, String> headers);

    ApiResponse subscribeWorkshop(long workShopId, Map<String, String> headers);

    ApiResponse unsubscribeWorkshop(long workShopId, Map<String, String> headers);

    /**
     * Takes no headers, only the ids and page.
     */
    ApiResponse<WorkshopRecommendResourceResult> getRecommendResource(long studoiId, long userId, int page);

    /**
     * Raw ApiResponse; memberUserId and resourcesId are sent with studioId.
     */
    ApiResponse recommendResource(long studioId, long memberUserId, long resourcesId, Map<String, String> header);

    ApiResponse<WorkRoomListResult> getWorkshopSubscribeList(long workShopId, int page, int pageSize, Map<String, String> headers);

    /**
     * Returns UserResult, whereas getWorkShopInviteUsers returns UserInfoItems.
     */
    ApiResponse<UserResult> searchInviteUsers(String nickName, int page, Map<String, String> header);

    ApiResponse<WorkshopRecommendCountResult> getWorkshopRecommendCount(long workShopId, Map<String, String> headers);
}
