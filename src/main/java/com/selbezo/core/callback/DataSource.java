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

    void getWorkRoomWorks(int page, ValueCallback2<WorkRoomWorkListResult> callback);

    void getWorkRoomListFiltered(int page, int size, ValueCallback2<WorkRoomListResult> callback);

    void getWorkRoomMembers(long id, int page, int size, ValueCallback2<WorkRoomMemebersResult> callback);

    void getUserInfo(long id, int type, ValueCallback2<UserInfoItems> callback);

    void requestByTwoIds(long studioId, long uid, ValueCallback2<BaseRespone> callback);

    void deleteItem(long studioId, int uid, ValueCallback2<BaseRespone> callback);

    void submitForm(long studioId, String title, String content, int isTop, ValueCallback2<ApiResponse> callback);

    void fetchById(long studioId, ValueCallback2<BaseRespone> callback);

    void deleteById(long studioId, long uId, ValueCallback2<BaseRespone> callback);

    void updateById(long studioId, long uId, int isAdmin, ValueCallback2<BaseRespone> callback);

    void getStudioManagerInfo(long studioId, ValueCallback2<WorkShopStudioManagerInfoResult> callback);

    void getWorkRoomListByName(String name, long page, int size, ValueCallback2<ApiResponse<WorkRoomListResult>> callback);

    void getCreatePermission( ValueCallback2<ApiResponse<WorkshopCreatePermissionResult>> callback);

    void getWorkshopInfo(long studioId, ValueCallback2<ApiResponse<WorkshopInfoResult>> callback);

    void getPersonalWorks(long uId, int page, int size, int type, ValueCallback2<PersonalWorksListResult> callback);

    void getWorkshopBulletin(long studioId, int page, int size, ValueCallback2<WorkshopBulletinResult> callback);

    void checkById(long uid, long studioId, ValueCallback2<ApiResponse> callback);

    void deleteRecord(long studioId, ValueCallback2<ApiResponse> callback);

    void restoreById(long studioId, ValueCallback2<ApiResponse> callback);

    void getWorkRoomListPaged(long page, int size, int type, ValueCallback2<WorkRoomListResult> callback);

    void getUserByName(String name, int type, ValueCallback2<UserResult> callback);

    void getRecommendCount(long studioId, ValueCallback2<ApiResponse<WorkshopRecommendCountResult>> callback);

    void getRecommendResources(long studioId, long size, int type, ValueCallback2<ApiResponse<WorkshopRecommendResourceResult>> callback);

    void updateRecord(long studioId, long resId, long isStick, ValueCallback2<ApiResponse> callback);

    // ---- 调用方使用的其他名字 ----
    default void changeStudioMemberJob(long p0, long p1, int p2, ValueCallback2<BaseRespone> p3) { updateById(p0, p1, p2, p3); }
    default void deleteWorkshopBulletin(long p0, long p1, ValueCallback2<ApiResponse> p2) { checkById(p0, p1, p2); }
    default void getStudioMembers(long p0, int p1, int p2, ValueCallback2<WorkRoomMemebersResult> p3) { getWorkRoomMembers(p0, p1, p2, p3); }
    default void getWorkshopCreatePermission(ValueCallback2<ApiResponse<WorkshopCreatePermissionResult>> p0) { getCreatePermission(p0); }
    default void getWorkshopWorks(long p0, int p1, int p2, int p3, ValueCallback2<PersonalWorksListResult> p4) { getPersonalWorks(p0, p1, p2, p3, p4); }
    default void loadAttendedWorkRooms(long p0, int p1, int p2, ValueCallback2<WorkRoomListResult> p3) { getWorkRoomListPaged(p0, p1, p2, p3); }
    default void loadWorkRoomWorkList(int p0, ValueCallback2<WorkRoomWorkListResult> p1) { getWorkRoomWorks(p0, p1); }
    default void loadWorkRoomWorks(int p0, int p1, ValueCallback2<WorkRoomWorkListResult> p2) { getWorkRoomWorkList(p0, p1, p2); }
    default void publishBulletin(long p0, String p1, String p2, int p3, ValueCallback2<ApiResponse> p4) { submitForm(p0, p1, p2, p3, p4); }
    default void quitWorkshop(long p0, ValueCallback2<BaseRespone> p1) { fetchById(p0, p1); }
    default void searchWorkRooms(String p0, long p1, int p2, ValueCallback2<ApiResponse<WorkRoomListResult>> p3) { getWorkRoomListByName(p0, p1, p2, p3); }
    default void followWorkshop(long p0, ValueCallback2<ApiResponse> p1) { deleteRecord(p0, p1); }
    default void unfollowWorkshop(long p0, ValueCallback2<ApiResponse> p1) { restoreById(p0, p1); }
    default void getHotWorkRoomList(int p0, int p1, ValueCallback2<WorkRoomListResult> p2) { getWorkRoomListFiltered(p0, p1, p2); }
    default void loadWorkRoomList(int p0, int p1, ValueCallback2<WorkRoomListResult> p2) { getWorkRoomList(p0, p1, p2); }
    default void loadWorkshopBulletins(long p0, int p1, int p2, ValueCallback2<WorkshopBulletinResult> p3) { getWorkshopBulletin(p0, p1, p2, p3); }
    default void removeStudioMember(long p0, long p1, ValueCallback2<BaseRespone> p2) { deleteById(p0, p1, p2); }
    default void respondWorkshopInvitation(long p0, int p1, ValueCallback2<BaseRespone> p2) { deleteItem(p0, p1, p2); }
    default void loadWorkshopWorks(long p0, int p1, int p2, int p3, ValueCallback2<PersonalWorksListResult> p4) { getPersonalWorks(p0, p1, p2, p3, p4); }
}
