package com.selbezo.core.callback;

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
import com.selbezo.model.entity.loginentity.WXRespone;
import com.selbezo.model.entity.sign.MySignRankRespone;
import com.selbezo.model.entity.sign.SignActivityResult;
import com.selbezo.model.entity.sign.SignHistoryRespone;
import com.selbezo.model.entity.sign.SignHistoryResult;
import com.selbezo.model.entity.sign.SignLuckyResult;
import com.selbezo.model.entity.sign.SignRankRespone;
import com.selbezo.model.result.UserDownloadResult;
import com.selbezo.netapi.response.ApiResponse;

import java.util.List;

/**
 * Asynchronous user, login and sign-in operations; results arrive through ValueCallback2.
 */
public interface UserApi {
    void fetchDownloads(int since, int limit, long code, int max, long pageSize, ValueCallback2<UserDownloadResult> callback);

    /**
     * Methods ending in Object... data take extra request values whose meaning depends on the
     * implementation.
     */
    void fetchBaseInfo(int type, int id, ValueCallback2<BaseRespone> callback, Object... data);

    void fetchApiResult(int zipId, long type, ValueCallback2<ApiResponse> callback);

    void loginWithToken(int sign, long version, String platform, ValueCallback2<LoginRespone> callback);

    void loginWithType(int type, ValueCallback2<LoginRespone> callback, Object... data);

    void fetchUserResult(int timestamp, String sign, int type, ValueCallback2<ApiResponse<UserResult>> callback);

    /**
     * Parameter names here do not match their types: the String named callback is a request value
     * and the ValueCallback2 named platform is the result callback.
     */
    void bindAccount(int sign, String version, String callback, ValueCallback2<ApiResponse> platform);



    /**
     * The ValueCallback2 parameter is named token but is the result callback.
     */
    void fetchSignActivity(long sign, long version, ValueCallback2<ApiResponse<SignActivityResult>> token);

    void fetchUserStatus(long version, ValueCallback2<ApiResponse> callback);

    /**
     * The callback comes before the trailing token String, unlike most methods in this interface.
     */
    void fetchSignHistory(long chargeType, ValueCallback2<SignHistoryRespone> version, String token);

    /**
     * The int named callback is a request value; the ValueCallback2 named sign receives the
     * result.
     */
    void updateUserSettings(long version, UserSettings settings, int callback, ValueCallback2<UserSettingsResult> sign);

    void fetchUserByFlag(long version, boolean code, long callback, int token, ValueCallback2<ApiResponse<UserResult>> sign);

    void fetchSignLucky(ValueCallback2<ApiResponse<SignLuckyResult>> callback);

    void fetchSignRank(ValueCallback2<SignRankRespone> callback, int rank);



    /**
     * The callback comes first, then an int and the variable extra values.
     */
    void fetchMyComments(ValueCallback2<MyCommentResponse> path, int file, Object... data);

    void fetchSignHistoryList(ValueCallback2<SignHistoryRespone> callback, Object... data);

    void fetchReviewStatus(String resourceId, ValueCallback2<ApiResponse<ReviewStatusResult>> callback);

    void fetchWeChatInfo(String accessToken, String openId, ValueCallback2<WXRespone> callback);

    void bindThirdParty(String callback, String platform, String type, ValueCallback2<ApiResponse> resultCallback);

    void fetchUserInfoList(List<Long> list, ValueCallback2<UserInfoList> callback);

    void loginWithFlag(boolean code, ValueCallback2<LoginRespone> callback, Object... data);

    /**
     * The only method here that both returns a value and takes a callback.
     */
    LocalRes2onlineRespone fetchLocalToOnline(int type, ValueCallback2<LocalRes2onlineRespone> callback, Object... data);

    void reportUserAction(int code, long timestamp, ValueCallback2<ApiResponse> callback);


    /**
     * In this and the following methods, the long named callback is a request value and the
     * differently named ValueCallback2 receives the result.
     */
    void fetchMedalDetails(long callback, long type, ValueCallback2<ApiResponse<MedalDetailsResult>> code);

    void fetchUserCounter(long callback, ValueCallback2<ApiResponse> type);

    void fetchSignHistoryResult(ValueCallback2<ApiResponse<SignHistoryResult>> callback);

    void fetchMySignRank(ValueCallback2<MySignRankRespone> callback, int rank);

    void refreshLogin(ValueCallback2<LoginRespone> path, Object... data);


    void fetchWeChatByCode(String callback, ValueCallback2<WXRespone> platform);

    void refreshLoginWithFlag(boolean code, ValueCallback2<LoginRespone> callback, Object... data);

    void fetchUserRelaCount(long callback, ValueCallback2<ApiResponse<UserRelaCount>> type);

    void fetchFirstEnterApp(ValueCallback2<FirstEnterAppResult> callback);

    void logoutUser(ValueCallback2<LoginRespone> path, Object... data);

    void fetchUserRelative(long callback, ValueCallback2<ApiResponse<UserRelativeResult>> type);

    void fetchSelbeZoToken(ValueCallback2<ApiResponse<SelbeZoTokenResult>> callback);

    void verifyLogin(ValueCallback2<LoginRespone> path, Object... data);

    /**
     * The ValueCallback2 named timestamp is the result callback.
     */
    void fetchUserSimple(long status, ValueCallback2<UserSimple> timestamp);




    void checkVersion(ValueCallback2<ApiResponse> callback);




    void clearLogin(ValueCallback2<LoginRespone> path, Object... data);

    void fetchUserSettings(long version, ValueCallback2<UserSettingsResult> token);

    void fetchUserMedals(long callback, ValueCallback2<ApiResponse<UserMedalResult>> type);


    void fetchWorkCount(long version, ValueCallback2<UserWorkCountRespone> callback);

    void fetchMedalList(long callback, ValueCallback2<ApiResponse<MedalListResult>> type);

    void fetchGradeDetail(long version, ValueCallback2<ApiResponse<UserGradeDetailResult>> token);

    // ---- 调用方使用的其他名字 ----
    default void fetchRelationUsers(int p0, String p1, int p2, ValueCallback2<ApiResponse<UserResult>> p3) { fetchUserResult(p0, p1, p2, p3); }
    default void getLuckyInfo(ValueCallback2<ApiResponse<SignLuckyResult>> p0) { fetchSignLucky(p0); }
    default void getMedalDetails(long p0, long p1, ValueCallback2<ApiResponse<MedalDetailsResult>> p2) { fetchMedalDetails(p0, p1, p2); }
    default void getMedalList(long p0, ValueCallback2<ApiResponse<MedalListResult>> p1) { fetchMedalList(p0, p1); }
    default void getRelaCount(long p0, ValueCallback2<ApiResponse<UserRelaCount>> p1) { fetchUserRelaCount(p0, p1); }
    default void getRelationList(long p0, boolean p1, long p2, int p3, ValueCallback2<ApiResponse<UserResult>> p4) { fetchUserByFlag(p0, p1, p2, p3, p4); }
    default void getSelbeZoToken(ValueCallback2<ApiResponse<SelbeZoTokenResult>> p0) { fetchSelbeZoToken(p0); }
    default void getSignActivities(long p0, long p1, ValueCallback2<ApiResponse<SignActivityResult>> p2) { fetchSignActivity(p0, p1, p2); }
    default void getSignHistory(ValueCallback2<ApiResponse<SignHistoryResult>> p0) { fetchSignHistoryResult(p0); }
    default void getUserDownloads(int p0, int p1, long p2, int p3, long p4, ValueCallback2<UserDownloadResult> p5) { fetchDownloads(p0, p1, p2, p3, p4, p5); }
    default void getUserMedals(long p0, ValueCallback2<ApiResponse<UserMedalResult>> p1) { fetchUserMedals(p0, p1); }
    default void getUserRelaCount(long p0, ValueCallback2<ApiResponse<UserRelaCount>> p1) { fetchUserRelaCount(p0, p1); }
    default void getUserRelation(long p0, ValueCallback2<ApiResponse<UserRelativeResult>> p1) { fetchUserRelative(p0, p1); }
    default void getUserRelative(long p0, ValueCallback2<ApiResponse<UserRelativeResult>> p1) { fetchUserRelative(p0, p1); }
    default void getUserSettings(long p0, ValueCallback2<UserSettingsResult> p1) { fetchUserSettings(p0, p1); }
    default void getUserSimple(long p0, ValueCallback2<UserSimple> p1) { fetchUserSimple(p0, p1); }
    default void getUserSimpleInfos(List<Long> p0, ValueCallback2<UserInfoList> p1) { fetchUserInfoList(p0, p1); }
    default void getWorkCount(long p0, ValueCallback2<UserWorkCountRespone> p1) { fetchWorkCount(p0, p1); }
    default void loadMyComments(ValueCallback2<MyCommentResponse> p0, int p1, Object... p2) { fetchMyComments(p0, p1, p2); }
    default void loadUserList(long p0, boolean p1, long p2, int p3, ValueCallback2<ApiResponse<UserResult>> p4) { fetchUserByFlag(p0, p1, p2, p3, p4); }
    default void loadUserRelation(long p0, ValueCallback2<ApiResponse<UserRelativeResult>> p1) { fetchUserRelative(p0, p1); }
    default void loadUserSimple(long p0, ValueCallback2<UserSimple> p1) { fetchUserSimple(p0, p1); }
    default void login(int p0, ValueCallback2<LoginRespone> p1, Object... p2) { loginWithType(p0, p1, p2); }
    default void logout(ValueCallback2<ApiResponse> p0) { checkVersion(p0); }
    default void reSign(long p0, ValueCallback2<SignHistoryRespone> p1, String p2) { fetchSignHistory(p0, p1, p2); }
    default void reportInstalledApps(int p0, String p1, String p2, ValueCallback2<ApiResponse> p3) { bindAccount(p0, p1, p2, p3); }
    default void searchUsers(int p0, String p1, int p2, ValueCallback2<ApiResponse<UserResult>> p3) { fetchUserResult(p0, p1, p2, p3); }
    default void signIn(ValueCallback2<SignHistoryRespone> p0, Object... p1) { fetchSignHistoryList(p0, p1); }
    default void updateField(int p0, long p1, String p2, ValueCallback2<LoginRespone> p3) { loginWithToken(p0, p1, p2, p3); }
    default void follow(int p0, long p1, ValueCallback2<ApiResponse> p2) { fetchApiResult(p0, p1, p2); }
    default void followUser(int p0, long p1, ValueCallback2<ApiResponse> p2) { fetchApiResult(p0, p1, p2); }
    default void attendUser(int p0, long p1, ValueCallback2<ApiResponse> p2) { fetchApiResult(p0, p1, p2); }
    default void addRelation(int p0, long p1, ValueCallback2<ApiResponse> p2) { fetchApiResult(p0, p1, p2); }
    default void addToBlacklist(int p0, long p1, ValueCallback2<ApiResponse> p2) { fetchApiResult(p0, p1, p2); }
    default void unfollow(int p0, long p1, ValueCallback2<ApiResponse> p2) { reportUserAction(p0, p1, p2); }
    default void unfollowUser(int p0, long p1, ValueCallback2<ApiResponse> p2) { reportUserAction(p0, p1, p2); }
    default void cancelAttendUser(int p0, long p1, ValueCallback2<ApiResponse> p2) { reportUserAction(p0, p1, p2); }
    default void removeRelation(int p0, long p1, ValueCallback2<ApiResponse> p2) { reportUserAction(p0, p1, p2); }
    default void removeFromBlacklist(int p0, long p1, ValueCallback2<ApiResponse> p2) { reportUserAction(p0, p1, p2); }
    default void checkChatPermission(long p0, ValueCallback2<ApiResponse> p1) { fetchUserStatus(p0, p1); }
    default void checkPrivateMsgPermission(long p0, ValueCallback2<ApiResponse> p1) { fetchUserStatus(p0, p1); }
    default void checkAttendPermission(long p0, ValueCallback2<ApiResponse> p1) { fetchUserCounter(p0, p1); }
    default void updateNickname(boolean p0, ValueCallback2<LoginRespone> p1, Object... p2) { loginWithFlag(p0, p1, p2); }
    default void updateUserInfo(boolean p0, ValueCallback2<LoginRespone> p1, Object... p2) { loginWithFlag(p0, p1, p2); }
    default void updateAvatar(boolean p0, ValueCallback2<LoginRespone> p1, Object... p2) { refreshLoginWithFlag(p0, p1, p2); }
    default void uploadAvatar(boolean p0, ValueCallback2<LoginRespone> p1, Object... p2) { refreshLoginWithFlag(p0, p1, p2); }
    default void updateSex(ValueCallback2<LoginRespone> p0, Object... p1) { verifyLogin(p0, p1); }
    default void updateSignature(ValueCallback2<LoginRespone> p0, Object... p1) { clearLogin(p0, p1); }
    default void bindQq(ValueCallback2<LoginRespone> p0, Object... p1) { refreshLogin(p0, p1); }
    default LocalRes2onlineRespone fetchLocalRes2Online(int p0, ValueCallback2<LocalRes2onlineRespone> p1, Object... p2) { return fetchLocalToOnline(p0, p1, p2); }
    default LocalRes2onlineRespone getLocalResourceDetails(int p0, ValueCallback2<LocalRes2onlineRespone> p1, Object... p2) { return fetchLocalToOnline(p0, p1, p2); }
}
