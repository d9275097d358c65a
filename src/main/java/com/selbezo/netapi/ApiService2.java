package com.selbezo.netapi;

import com.selbezo.model.entity.FirstEnterAppResult;
import com.selbezo.model.entity.LocalRes2onlineRespone;
import com.selbezo.model.entity.MyCommentResponse;
import com.selbezo.model.entity.ReviewStatusResult;
import com.selbezo.model.entity.UserRelaCount;
import com.selbezo.model.entity.UserRelativeResult;
import com.selbezo.model.entity.UserResult;
import com.selbezo.model.entity.UserSettings;
import com.selbezo.model.entity.UserSettingsResult;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.entity.loginentity.LoginRespone;
import com.selbezo.model.entity.loginentity.SelbeZoTokenResult;
import com.selbezo.model.entity.loginentity.MedalDetailsResult;
import com.selbezo.model.entity.loginentity.MedalListResult;
import com.selbezo.model.entity.loginentity.UserGradeDetailResult;
import com.selbezo.model.entity.loginentity.UserInfoList;
import com.selbezo.model.entity.loginentity.UserMedalResult;
import com.selbezo.model.entity.loginentity.UserSimple;
import com.selbezo.model.entity.loginentity.UserWorkCountRespone;
import com.selbezo.model.entity.sign.MySignRankRespone;
import com.selbezo.model.entity.sign.SignActivityResult;
import com.selbezo.model.entity.sign.SignHistoryRespone;
import com.selbezo.model.entity.sign.SignHistoryResult;
import com.selbezo.model.entity.sign.SignLuckyResult;
import com.selbezo.model.entity.sign.SignRankRespone;
import com.selbezo.model.result.UserDownloadResult;
import com.selbezo.netapi.response.ApiResponse;

import java.util.List;
import java.util.Map;

public interface ApiService2 {
    LoginRespone loginByType2(int type, Map<String, String> query, Object ... args);

    BaseRespone createAndroidMapShare2(Map<String, String> query, int type, int subType, Object ... args);

    LocalRes2onlineRespone queryLocalRes2online(Map<String, String> query, int type, Object ... args);

    LoginRespone loginThird3(Map<String, String> query, int type, long userId, String token);

    LoginRespone logout2(boolean flag, Map<String, String> query, Object ... args);

    SignHistoryRespone getMonthSignList2(long userId, Map<String, String> query, String month);

    SignHistoryRespone getHistrySignList2(Map<String, String> query, Object ... args);

    SignRankRespone getSignList2(Map<String, String> query, int pageIndex);

    ApiResponse<UserDownloadResult> getUserDownloads2(int pageIndex, int pageSize, long userId, int type, long lastId);

    ApiResponse fetchApiBy(int code, String name, String version, Map<String, String> query);

    ApiResponse<UserSimple> findUserSimpleById(long userId);

    ApiResponse<MedalDetailsResult> medaldetail2(long medalId, long userId);

    ApiResponse<UserSettingsResult> updateUserSettings2(long userId, UserSettings settings, int screenType, Map<String, String> query);

    ApiResponse<UserSettingsResult> getUserSettings2(long userId, Map<String, String> query);

    ApiResponse updateUserSettings(String action, String screenType, String version, Map<String, String> query);

    ApiResponse<ReviewStatusResult> checkReviewStatus2(String code, Map<String, String> query);

    ApiResponse<UserInfoList> getUserInfoList2(List<Long> userIds);

    ApiResponse<SignLuckyResult> getSignLucky2(Map<String, String> query);

    ApiResponse leaveMessage(Map<String, String> query, int messageType, long serverId);

    ApiResponse<UserResult> queryUserPage(Map<String, String> query, int pageSize, String cursor, int pageType);

    ApiResponse saveOrDeleteFans(Map<String, String> query, long userId);

    ApiResponse<UserResult> listUserByFansPage(Map<String, String> query, long userId, boolean isHot, long cursor, int pageSize);

    ApiResponse<SignActivityResult> getSignActivity2(Map<String, String> query, long serverId, long userId);

    MyCommentResponse getMyComment2(Map<String, String> query, int currentPage, Object ... args);

    LoginRespone macLogin(Map<String, String> query, Object ... args);

    MySignRankRespone getMyRankSign2(Map<String, String> query, int pageIndex);

    ApiResponse leaveMessage2(Map<String, String> query, int messageType, long serverId);

    ApiResponse sendShareMessage(Map<String, String> query, long serverId);

    LoginRespone loginWeiChat2(boolean flag, Map<String, String> query, Object ... args);

    ApiResponse<UserMedalResult> userMedal2(long userId);

    ApiResponse<SignHistoryResult> getSignList2(Map<String, String> query);

    ApiResponse<FirstEnterAppResult> firstenterapps(Map<String, String> query);

    LoginRespone newToken(Map<String, String> query, Object ... args);

    UserWorkCountRespone getUserWorkCount2(long userId);

    ApiResponse<UserRelaCount> userRelaCount2(Map<String, String> query, long userId);

    ApiResponse<SelbeZoTokenResult> getSelbeZoToken2(Map<String, String> query);

    LoginRespone registerAccount(Map<String, String> query, Object ... args);

    ApiResponse<UserRelativeResult> getUserRelative2(Map<String, String> query, long userId);

    ApiResponse<MedalListResult> medallist2(long userId);

    ApiResponse<SelbeZoTokenResult> getSelbeZoToken(Map<String, String> query);

    LoginRespone loginThird2(Map<String, String> query, Object ... args);

    ApiResponse<UserGradeDetailResult> userGradeDetail2(long userId);
}
