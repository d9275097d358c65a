/*
 * Declares the contribution requests as one interface: auth and detail queries, state lists,
 * validation, file and image uploads, and submit, update, cancel and remove calls. Every method
 * returns void and hands its outcome to a ValueCallback2 given as the last parameter. That
 * callback is typed to a dedicated result class or, for several looser queries, a raw JSONObject.
 * A group of methods also take the same query-parameter map, method string, timestamp and token.
 * Only the three upload methods take an android Handler, and only the submit and update methods
 * take a list of ContributeImageItem.
 */
package com.selbezo.core.callback;

import android.os.Handler;

import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ContributeReviewDetailsResult;
import com.selbezo.model.entity.ContributeThemeAuthResult;
import com.selbezo.model.entity.ContributeThemeResult;
import com.selbezo.model.entity.ContributeThemeValidateResult;
import com.selbezo.model.entity.personalworkspace.ContributeEditResult;
import com.selbezo.model.entity.personalworkspace.ContributeNewDetailsResult;
import com.selbezo.model.entity.personalworkspace.ContributeNewStateListResult;
import com.selbezo.model.entity.personalworkspace.ContributeRightInfoResult;
import com.selbezo.model.result.ContributeCheckAuthResult;
import com.selbezo.model.result.ContributeDetailsResult;
import com.selbezo.model.result.ContributeSubmitResult;
import com.selbezo.model.result.ContributeThemeDetailsResult;
import com.selbezo.model.result.ContributeThemeStateListResult;
import com.selbezo.model.result.ContributeUploadFileResult;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.model.result.UserContributeResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most parameters are Strings placed side by side, so swapping two of them still compiles. Match
 * arguments to each method's own declared order, which differs between methods: method comes first
 * in submitWithImages, resourceType first in uploadFile, and baseName first in uploadImages.
 */
public interface ContributeApi {
    /**
     * Only checkAuth adds an int sign to the shared queryParams, method, timestamp and token
     * group, and fetchDetails is the same group without it.
     */
    void checkAuth(Map<String, ?> queryParams, String method, long timestamp, int sign,
                   String token, ValueCallback2<ContributeCheckAuthResult> callback);

    void fetchReviewDetails(String uid, ValueCallback2<ContributeReviewDetailsResult> callback);

    void fetchDetails(Map<String, ?> queryParams, String method, long timestamp,
                      String token, ValueCallback2<ContributeDetailsResult> callback);

    /**
     * The result is a raw JSONObject, as in removeContribute, fetchContributeInfo, fetchThemeExtra
     * and cancelContribute, so callers read its fields themselves and the compiler checks none of
     * them.
     */
    void queryContributeJson(Map<String, ?> queryParams, String method, long timestamp,
                             String userId, String statusFilter, int category,
                             ValueCallback2<JSONObject> callback);

    void fetchNewStateList(int status, ValueCallback2<ContributeNewStateListResult> callback);

    void validateThemeTitle(String title, String gameType, int entityId, ValueCallback2<ContributeThemeValidateResult> callback);

    /**
     * The user id is a long here, an int in fetchEditState and a String in the JSONObject queries
     * and fetchNewDetails, so callers convert to the type each method declares.
     */
    void fetchThemeAuth(long userId, ValueCallback2<ContributeThemeAuthResult> callback);

    void fetchUserContributes(long userId, int page, ValueCallback2<UserContributeResult> callback);

    void removeContribute(String userId, ValueCallback2<JSONObject> callback);

    void fetchContributeInfo(String userId, String statusFilter, String extraName, int category, ValueCallback2<JSONObject> callback);

    void fetchRightInfo(long zipId, ValueCallback2<ContributeRightInfoResult> callback);

    /**
     * This delivers the same ContributeThemeValidateResult type as validateThemeTitle, so one
     * result handler can serve both.
     */
    void validateThemeUpload(int status, String version, String folderName, String type, ValueCallback2<ContributeThemeValidateResult> callback);

    void fetchNewDetails(String userId, String statusFilter, ValueCallback2<ContributeNewDetailsResult> callback);

    void fetchThemeList(ValueCallback2<ContributeThemeResult> callback);

    void fetchEditState(int userId, ValueCallback2<ContributeEditResult> callback);

    void fetchThemeExtra(String userId, int category, ValueCallback2<JSONObject> callback);

    void fetchThemeStateList(int status, ValueCallback2<ContributeThemeStateListResult> callback);

    void cancelContribute(String uid, ValueCallback2<JSONObject> callback);

    void fetchThemeDetails(String uid, ValueCallback2<ContributeThemeDetailsResult> callback);

    /**
     * This is one of the three methods that take a List of ContributeImageItem; none of the three
     * takes a Handler.
     */
    void submitWithImages(String method, Map<String, ?> queryParams, String token,
                          long timestamp, String resourceType, String resourceId,
                          String sourceUrl, String hash, String contentId,
                          String addData, String version, String size,
                          String tags, String title, String cover,
                          String pingCount, String platform,
                          List<ContributeImageItem> imageList, ValueCallback2<ContributeSubmitResult> callback);

    /**
     * Each of the three upload methods takes a Handler. uploadImages and uploadImageBatch share
     * the ContributeUploadImagesResult type, while uploadFile has its own result.
     */
    void uploadFile(String resourceType, Map<String, ?> queryParams, String token,
                    long timestamp, String resourceId, String sourceUrl,
                    Handler handler, ValueCallback2<ContributeUploadFileResult> callback);

    void uploadImages(String baseName, Map<String, ?> queryParams, String token,
                      long timestamp, String resourceType, String resourceId,
                      String sourceUrl, Handler handler, String hash, ValueCallback2<ContributeUploadImagesResult> callback);

    void uploadImageBatch(String addData, Map<String, ?> queryParams, String token,
                          long timestamp, String resourceType, String resourceId,
                          String sourceUrl, String hash, String contentId,
                          String pingCount,
                          Handler handler, ValueCallback2<ContributeUploadImagesResult> callback);

    void submitContribution(long zipId, int code, String sourceUrl, String version,
                            int priceId, String noticeTitle, String contentId,
                            String addData, String goodsId, String cover,
                            String pingCount, String resourceType, String resourceId,
                            String instructions, String fileName, String size,
                            String type, String goodsDetailInfo, String gameVersion,
                            List<ContributeImageItem> imageList, ValueCallback2<ContributeSubmitResult> callback);

    /**
     * Unlike submitContribution, this takes hash and a long openNumLimit but not priceId,
     * noticeTitle, goodsId or pingCount, and cover moves near the end. Both end with the image
     * list and a ContributeSubmitResult callback.
     */
    void updateContribution(long zipId, int code, String sourceUrl, String hash,
                            String contentId, String addData, String version,
                            long openNumLimit, String resourceType, String resourceId,
                            String instructions, String fileName, String size,
                            String type, String goodsDetailInfo, String gameVersion,
                            String cover,
                            List<ContributeImageItem> imageList, ValueCallback2<ContributeSubmitResult> callback);
}
