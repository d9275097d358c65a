/*
 * Declares the workshop calls: studio listings and main page, members and their admin flag,
 * bulletins, recommended resources, creation permission and personal works. Every method except
 * getCookies is void and reports through ValueCallback2, with results wrapped in ApiResponse,
 * given as a bare entity, or given as BaseRespone. Most calls are keyed by a long studioId, while
 * paging arguments switch between int and long from one call to the next.
 */
package com.selbezo.core.callback;

import com.selbezo.core.callback.ValueCallback2;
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
 * 工作室的异步服务接口
 */
public interface DataSource {

    Map<String, String> getCookies();

    void getWorkRoomMainPage(ValueCallback2<WorkRoomMainPageResult> callback);

    void getWorkRoomList(int page, int size, ValueCallback2<WorkRoomListResult> callback);

    void getWorkRoomWorkList(int page, int size, ValueCallback2<WorkRoomWorkListResult> callback);

    /**
     * Takes only page, unlike getWorkRoomWorkList, which also takes size.
     */
    void getWorkRoomWorks(int page, ValueCallback2<WorkRoomWorkListResult> callback);

    void getWorkRoomListFiltered(int page, int size, ValueCallback2<WorkRoomListResult> callback);

    void getWorkRoomMembers(long id, int page, int size, ValueCallback2<WorkRoomMemebersResult> callback);

    void getUserInfo(long id, int type, ValueCallback2<UserInfoItems> callback);

    void requestByTwoIds(long studioId, long uid, ValueCallback2<BaseRespone> callback);

    /**
     * uid is an int here, while deleteById and requestByTwoIds take a long for the same studioId.
     */
    void deleteItem(long studioId, int uid, ValueCallback2<BaseRespone> callback);

    /**
     * isTop is an int flag, and the result is an untyped ApiResponse.
     */
    void submitForm(long studioId, String title, String content, int isTop, ValueCallback2<ApiResponse> callback);

    void fetchById(long studioId, ValueCallback2<BaseRespone> callback);

    void deleteById(long studioId, long uId, ValueCallback2<BaseRespone> callback);

    /**
     * isAdmin is an int flag applied to the member given by studioId and uId.
     */
    void updateById(long studioId, long uId, int isAdmin, ValueCallback2<BaseRespone> callback);

    void getStudioManagerInfo(long studioId, ValueCallback2<WorkShopStudioManagerInfoResult> callback);

    /**
     * page is a long here but an int in most other list calls, and the list comes wrapped in
     * ApiResponse.
     */
    void getWorkRoomListByName(String name, long page, int size, ValueCallback2<ApiResponse<WorkRoomListResult>> callback);

    void getCreatePermission( ValueCallback2<ApiResponse<WorkshopCreatePermissionResult>> callback);

    void getWorkshopInfo(long studioId, ValueCallback2<ApiResponse<WorkshopInfoResult>> callback);

    void getPersonalWorks(long uId, int page, int size, int type, ValueCallback2<PersonalWorksListResult> callback);

    void getWorkshopBulletin(long studioId, int page, int size, ValueCallback2<WorkshopBulletinResult> callback);

    void checkById(long uid, long studioId, ValueCallback2<ApiResponse> callback);

    void deleteRecord(long studioId, ValueCallback2<ApiResponse> callback);

    void restoreById(long studioId, ValueCallback2<ApiResponse> callback);

    /**
     * Another long page parameter, with a type argument added.
     */
    void getWorkRoomListPaged(long page, int size, int type, ValueCallback2<WorkRoomListResult> callback);

    void getUserByName(String name, int type, ValueCallback2<UserResult> callback);

    void getRecommendCount(long studioId, ValueCallback2<ApiResponse<WorkshopRecommendCountResult>> callback);

    /**
     * size is a long here, unlike the int sizes of the list calls.
     */
    void getRecommendResources(long studioId, long size, int type, ValueCallback2<ApiResponse<WorkshopRecommendResourceResult>> callback);

    /**
     * isStick is a long flag applied to resource resId within the studio.
     */
    void updateRecord(long studioId, long resId, long isStick, ValueCallback2<ApiResponse> callback);
}
