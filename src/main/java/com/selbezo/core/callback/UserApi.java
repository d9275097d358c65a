/*
 * Declares user-account requests covering login and logout variants, profile, settings, relations,
 * sign-in records and rankings, medals, grades, downloads, comments and third-party binding.
 * Results come back through a ValueCallback2 argument. Its payload is sometimes a result class,
 * sometimes an ApiResponse wrapping one, and sometimes a raw ApiResponse. fetchLocalToOnline is
 * the only method that also returns a value.
 */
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
 * Parameter names here do not track types. A parameter called callback is a String or a long in
 * several methods, and the ValueCallback2 is often the parameter named platform, token, version,
 * sign, type, code, path or timestamp. Identify the callback by its type.
 */
public interface UserApi {
    /**
     * Five numeric arguments in a row (int, int, long, int, long) let an int be passed where a
     * long is expected, so a mixed-up order still compiles.
     */
    void fetchDownloads(int since, int limit, long code, int max, long pageSize, ValueCallback2<UserDownloadResult> callback);

    /**
     * Methods with an Object... data tail put the callback before it because varargs must come
     * last. The extra values are untyped and go unchecked by the compiler.
     */
    void fetchBaseInfo(int type, int id, ValueCallback2<BaseRespone> callback, Object... data);

    /**
     * A raw ApiResponse payload, also used by bindAccount, fetchUserStatus, bindThirdParty,
     * reportUserAction, fetchUserCounter and checkVersion, leaves the response data's type
     * unchecked.
     */
    void fetchApiResult(int zipId, long type, ValueCallback2<ApiResponse> callback);

    void loginWithToken(int sign, long version, String platform, ValueCallback2<LoginRespone> callback);

    void loginWithType(int type, ValueCallback2<LoginRespone> callback, Object... data);

    void fetchUserResult(int timestamp, String sign, int type, ValueCallback2<ApiResponse<UserResult>> callback);

    void bindAccount(int sign, String version, String callback, ValueCallback2<ApiResponse> platform);



    void fetchSignActivity(long sign, long version, ValueCallback2<ApiResponse<SignActivityResult>> token);

    void fetchUserStatus(long version, ValueCallback2<ApiResponse> callback);

    /**
     * Here the callback sits in the middle, between chargeType and a trailing String token.
     */
    void fetchSignHistory(long chargeType, ValueCallback2<SignHistoryRespone> version, String token);

    void updateUserSettings(long version, UserSettings settings, int callback, ValueCallback2<UserSettingsResult> sign);

    void fetchUserByFlag(long version, boolean code, long callback, int token, ValueCallback2<ApiResponse<UserResult>> sign);

    void fetchSignLucky(ValueCallback2<ApiResponse<SignLuckyResult>> callback);

    /**
     * Callback first, then rank; fetchMySignRank uses the same order with a different result type.
     */
    void fetchSignRank(ValueCallback2<SignRankRespone> callback, int rank);



    void fetchMyComments(ValueCallback2<MyCommentResponse> path, int file, Object... data);

    void fetchSignHistoryList(ValueCallback2<SignHistoryRespone> callback, Object... data);

    void fetchReviewStatus(String resourceId, ValueCallback2<ApiResponse<ReviewStatusResult>> callback);

    void fetchWeChatInfo(String accessToken, String openId, ValueCallback2<WXRespone> callback);

    void bindThirdParty(String callback, String platform, String type, ValueCallback2<ApiResponse> resultCallback);

    void fetchUserInfoList(List<Long> list, ValueCallback2<UserInfoList> callback);

    void loginWithFlag(boolean code, ValueCallback2<LoginRespone> callback, Object... data);

    /**
     * Returns a LocalRes2onlineRespone in addition to taking a callback typed to the same class.
     */
    LocalRes2onlineRespone fetchLocalToOnline(int type, ValueCallback2<LocalRes2onlineRespone> callback, Object... data);

    void reportUserAction(int code, long timestamp, ValueCallback2<ApiResponse> callback);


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

    void fetchUserSimple(long status, ValueCallback2<UserSimple> timestamp);




    void checkVersion(ValueCallback2<ApiResponse> callback);




    void clearLogin(ValueCallback2<LoginRespone> path, Object... data);

    void fetchUserSettings(long version, ValueCallback2<UserSettingsResult> token);

    void fetchUserMedals(long callback, ValueCallback2<ApiResponse<UserMedalResult>> type);


    void fetchWorkCount(long version, ValueCallback2<UserWorkCountRespone> callback);

    void fetchMedalList(long callback, ValueCallback2<ApiResponse<MedalListResult>> type);

    void fetchGradeDetail(long version, ValueCallback2<ApiResponse<UserGradeDetailResult>> token);
}
