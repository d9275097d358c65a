/*
 * Declares the user-facing network operations: follow and message checks, relation counts and
 * lists, user search, sign-in and sign rankings, login, binding and profile edits, downloads,
 * comments, settings, medals, grades and app reporting. Most methods take a header map that
 * travels with the call. Many return an ApiResponse wrapper typed by its payload, while login,
 * profile and sign calls return their own response types. Several methods end in untyped Object
 * varargs, so callers must match the argument count and order that the implementing class reads.
 */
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

    /**
     * Both checks take only the target user's id; the acting user is not a separate parameter
     * here.
     */
    ApiResponse checkCanMsg(Map<String, String> headerMap, long targetUserId);

    ApiResponse checkCanAttend(Map<String, String> headerMap, long targetUserId);

    /**
     * The reply is a LoginRespone, the same type the login and profile-update methods return,
     * rather than an ApiResponse.
     */
    LoginRespone updateExtInfo(Map<String, String> headerMap,int fileType,long userId,String value);

    /**
     * addUserRela and cancelUserRela take the same type and userId parameters.
     */
    ApiResponse addUserRela(Map<String, String> headerMap, int type, long userId);

    ApiResponse<UserRelativeResult> getUserRelaBetween(Map<String, String> headerMap, long targetUserId);

    ApiResponse cancelUserRela(Map<String, String> headerMap, int type, long userId);

    ApiResponse<UserRelaCount> getUserRelaCount(Map<String, String> headerMap, long targetUserId);

    /**
     * Results come back a page at a time, selected by pageIndex, as a UserResult.
     */
    ApiResponse<UserResult> searchUser(Map<String, String> headerMap, int type, String searchkey, int pageIndex);

    ApiResponse<SignLuckyResult> getSignLuckyRecord(Map<String, String> headerMap);

    /**
     * Takes two user ids, the isSelf flag and a page index, and returns a paged UserResult like
     * searchUser.
     */
    ApiResponse<UserResult> getUserRela(Map<String, String> headerMap,long userId, boolean isSelf,long queryUserId,int pageIndex);

    /**
     * The arguments after the header map are untyped varargs; their count and order must match
     * what the implementation reads.
     */
    SignHistoryRespone toSign(Map<String, String> headerMap,Object... obj);

    ApiResponse<SignHistoryResult> getSignHistory(Map<String, String> headerMap);

    ApiResponse<SignActivityResult> getSignActivity(Map<String, String> headerMap, long ScheduleDate, long signactivityId);

    /**
     * Unlike the other sign calls, reSign takes the ticket id before the header map and the date
     * as a string.
     */
    SignHistoryRespone reSign(long ticketId, Map<String, String> headerMap, String date);

    SignRankRespone getSignRank(Map<String, String> headerMap,int rankType);

    MySignRankRespone getMySignRank(Map<String, String> headerMap,int rankType);

    /**
     * The login type comes first, ahead of the header map, and the remaining login arguments are
     * passed as varargs.
     */
    LoginRespone login(int type,Map<String, String> headerMap, Object... obj);

    LoginRespone bind(Map<String, String> headerMap, Object... obj);

    LocalRes2onlineRespone localRes2online(Map<String, String> headerMap,int sourceType, Object... obj);

    LoginRespone getLoginedInfo(Map<String, String> headerMap, Object... obj);

    /**
     * withProp is passed ahead of the header map for both the nickname and the face updates.
     */
    LoginRespone updateNickName(boolean withProp,Map<String, String> headerMap, Object... obj);

    LoginRespone updateSex(Map<String, String> headerMap, Object... obj);

    LoginRespone updateSignature(Map<String, String> headerMap, Object... obj);

    LoginRespone updateFace(boolean withProp, Map<String, String> headerMap, Object... obj);

    BaseRespone addUserDownloadBatch(Map<String, String> headerMap,int objectType,int subObjectType, Object... obj);

    /**
     * queryUserDownload and the user-info, medal, work-count and grade lookups take no header map,
     * so only their own arguments are passed.
     */
    ApiResponse<UserDownloadResult> queryUserDownload(int pt, int ot, long oid, int sot, long qId);

    MyCommentResponse getMyComments(Map<String, String> headerMap,int orderStatus, Object... obj);

    ApiResponse<UserSimple> getUserInfo(long userId);

    ApiResponse<UserInfoList> getUserInfoList(List<Long> userIdList);

    /**
     * The settings calls, getReviewStatus and addUserLight put the header map last, unlike most
     * methods above.
     */
    ApiResponse<UserSettingsResult> updateUserSettings(long userId, UserSettings userSettings, int type, Map<String, String> headerMap);

    ApiResponse<UserSettingsResult> viewUserSettings(long userId, Map<String, String> headerMap);

    ApiResponse<ReviewStatusResult> getReviewStatus(String resourceIds,Map<String, String> headerMap);

    ApiResponse<UserMedalResult> getUserMedal(long userId);

    UserWorkCountRespone getUserWorkCount(long userId);

    ApiResponse<MedalListResult> getUserMedalList(long userId);

    ApiResponse<MedalDetailsResult> getUserMedalDetails(long medalId, long detailId);

    ApiResponse<FirstEnterAppResult> getFirstEnterAppScore(Map<String, String> headerMap);

    ApiResponse<UserGradeDetailResult> getUserGradeDetails(long userId);

    ApiResponse addUserLight(String objectType, String objectId, String subObjectType, Map<String, String> header);

    /**
     * Returns a SelbeZoTokenResult, while reportAppNum takes a selbezoToken string alongside the
     * app count and list.
     */
    ApiResponse<SelbeZoTokenResult> getReportToken(Map<String, String> headerMap);

    ApiResponse reportAppNum(int num, String apps, String selbezoToken, Map<String, String> headerMap);

    ApiResponse logout(Map<String, String> headerMap);
}
