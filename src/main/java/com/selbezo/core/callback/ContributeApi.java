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
 * Asynchronous contribution operations; each method reports its outcome through the supplied
 * ValueCallback2 instead of returning a value.
 */
public interface ContributeApi {
    /**
     * The sign argument is an int here, while fetchDetails takes no sign at all.
     */
    void checkAuth(Map<String, ?> queryParams, String method, long timestamp, int sign,
                   String token, ValueCallback2<ContributeCheckAuthResult> callback);

    void fetchReviewDetails(String uid, ValueCallback2<ContributeReviewDetailsResult> callback);

    void fetchDetails(Map<String, ?> queryParams, String method, long timestamp,
                      String token, ValueCallback2<ContributeDetailsResult> callback);

    /**
     * Unlike the typed fetches, this hands back the raw JSONObject, so the caller parses fields
     * itself.
     */
    void queryContributeJson(Map<String, ?> queryParams, String method, long timestamp,
                             String userId, String statusFilter, int category,
                             ValueCallback2<JSONObject> callback);

    void fetchNewStateList(int status, ValueCallback2<ContributeNewStateListResult> callback);

    void validateThemeTitle(String title, String gameType, int entityId, ValueCallback2<ContributeThemeValidateResult> callback);

    void fetchThemeAuth(long userId, ValueCallback2<ContributeThemeAuthResult> callback);

    void fetchUserContributes(long userId, int page, ValueCallback2<UserContributeResult> callback);

    void removeContribute(String userId, ValueCallback2<JSONObject> callback);

    void fetchContributeInfo(String userId, String statusFilter, String extraName, int category, ValueCallback2<JSONObject> callback);

    void fetchRightInfo(long zipId, ValueCallback2<ContributeRightInfoResult> callback);

    void validateThemeUpload(int status, String version, String folderName, String type, ValueCallback2<ContributeThemeValidateResult> callback);

    void fetchNewDetails(String userId, String statusFilter, ValueCallback2<ContributeNewDetailsResult> callback);

    void fetchThemeList(ValueCallback2<ContributeThemeResult> callback);

    void fetchEditState(int userId, ValueCallback2<ContributeEditResult> callback);

    void fetchThemeExtra(String userId, int category, ValueCallback2<JSONObject> callback);

    void fetchThemeStateList(int status, ValueCallback2<ContributeThemeStateListResult> callback);

    void cancelContribute(String uid, ValueCallback2<JSONObject> callback);

    void fetchThemeDetails(String uid, ValueCallback2<ContributeThemeDetailsResult> callback);

    /**
     * All metadata travels as Strings, including size and pingCount, so numeric formatting is up
     * to the caller.
     */
    void submitWithImages(String method, Map<String, ?> queryParams, String token,
                          long timestamp, String resourceType, String resourceId,
                          String sourceUrl, String hash, String contentId,
                          String addData, String version, String size,
                          String tags, String title, String cover,
                          String pingCount, String platform,
                          List<ContributeImageItem> imageList, ValueCallback2<ContributeSubmitResult> callback);

    /**
     * The Handler is passed alongside the callback, so progress and result may be reported through
     * different channels.
     */
    void uploadFile(String resourceType, Map<String, ?> queryParams, String token,
                    long timestamp, String resourceId, String sourceUrl,
                    Handler handler, ValueCallback2<ContributeUploadFileResult> callback);

    void uploadImages(String baseName, Map<String, ?> queryParams, String token,
                      long timestamp, String resourceType, String resourceId,
                      String sourceUrl, Handler handler, String hash, ValueCallback2<ContributeUploadImagesResult> callback);

    /**
     * Takes the same resource identifiers as uploadImages plus contentId and pingCount.
     */
    void uploadImageBatch(String addData, Map<String, ?> queryParams, String token,
                          long timestamp, String resourceType, String resourceId,
                          String sourceUrl, String hash, String contentId,
                          String pingCount,
                          Handler handler, ValueCallback2<ContributeUploadImagesResult> callback);

    /**
     * submitContribution and updateContribution take overlapping but different argument lists; a
     * hash and openNumLimit appear only in the update.
     */
    void submitContribution(long zipId, int code, String sourceUrl, String version,
                            int priceId, String noticeTitle, String contentId,
                            String addData, String goodsId, String cover,
                            String pingCount, String resourceType, String resourceId,
                            String instructions, String fileName, String size,
                            String type, String goodsDetailInfo, String gameVersion,
                            List<ContributeImageItem> imageList, ValueCallback2<ContributeSubmitResult> callback);

    void updateContribution(long zipId, int code, String sourceUrl, String hash,
                            String contentId, String addData, String version,
                            long openNumLimit, String resourceType, String resourceId,
                            String instructions, String fileName, String size,
                            String type, String goodsDetailInfo, String gameVersion,
                            String cover,
                            List<ContributeImageItem> imageList, ValueCallback2<ContributeSubmitResult> callback);

    // ---- 调用方使用的其他名字 ----
    default void checkContributeAuth(Map<String,?> p0, String p1, long p2, int p3, String p4, ValueCallback2<ContributeCheckAuthResult> p5) { checkAuth(p0, p1, p2, p3, p4, p5); }
    default void fetchContributeEditInfo(int p0, ValueCallback2<ContributeEditResult> p1) { fetchEditState(p0, p1); }
    default void getContributeDetails(Map<String,?> p0, String p1, long p2, String p3, ValueCallback2<ContributeDetailsResult> p4) { fetchDetails(p0, p1, p2, p3, p4); }
    default void getContributeDetails(String p0, String p1, ValueCallback2<ContributeNewDetailsResult> p2) { fetchNewDetails(p0, p1, p2); }
    default void getContributeEditInfo(int p0, ValueCallback2<ContributeEditResult> p1) { fetchEditState(p0, p1); }
    default void getContributeRightInfo(long p0, ValueCallback2<ContributeRightInfoResult> p1) { fetchRightInfo(p0, p1); }
    default void getContributeThemes(ValueCallback2<ContributeThemeResult> p0) { fetchThemeList(p0); }
    default void getReviewDetail(String p0, ValueCallback2<ContributeReviewDetailsResult> p1) { fetchReviewDetails(p0, p1); }
    default void getReviewDetails(String p0, ValueCallback2<ContributeReviewDetailsResult> p1) { fetchReviewDetails(p0, p1); }
    default void getThemeContributeDetails(String p0, ValueCallback2<ContributeThemeDetailsResult> p1) { fetchThemeDetails(p0, p1); }
    default void getThemeDetails(String p0, ValueCallback2<ContributeThemeDetailsResult> p1) { fetchThemeDetails(p0, p1); }
    default void getThemeResourceDetails(String p0, ValueCallback2<ContributeThemeDetailsResult> p1) { fetchThemeDetails(p0, p1); }
    default void getUserContributeList(long p0, int p1, ValueCallback2<UserContributeResult> p2) { fetchUserContributes(p0, p1, p2); }
    default void loadContributeEditInfo(int p0, ValueCallback2<ContributeEditResult> p1) { fetchEditState(p0, p1); }
    default void loadContributeStateList(int p0, ValueCallback2<ContributeNewStateListResult> p1) { fetchNewStateList(p0, p1); }
    default void loadContributeThemeStateList(int p0, ValueCallback2<ContributeThemeStateListResult> p1) { fetchThemeStateList(p0, p1); }
    default void reportResource(String p0, String p1, String p2, int p3, ValueCallback2<JSONObject> p4) { fetchContributeInfo(p0, p1, p2, p3, p4); }
    default void submitContribute(long p0, int p1, String p2, String p3, int p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14, String p15, String p16, String p17, String p18, List<ContributeImageItem> p19, ValueCallback2<ContributeSubmitResult> p20) { submitContribution(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20); }
    default void submitReview(String p0, int p1, ValueCallback2<JSONObject> p2) { fetchThemeExtra(p0, p1, p2); }
    default void uploadContributeFile(String p0, Map<String,?> p1, String p2, long p3, String p4, String p5, Handler p6, ValueCallback2<ContributeUploadFileResult> p7) { uploadFile(p0, p1, p2, p3, p4, p5, p6, p7); }
    default void uploadContributeImage(String p0, Map<String,?> p1, String p2, long p3, String p4, String p5, String p6, Handler p7, String p8, ValueCallback2<ContributeUploadImagesResult> p9) { uploadImages(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9); }
    default void uploadContributeImages(String p0, Map<String,?> p1, String p2, long p3, String p4, String p5, String p6, String p7, String p8, String p9, Handler p10, ValueCallback2<ContributeUploadImagesResult> p11) { uploadImageBatch(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11); }
    default void uploadCoverImage(String p0, Map<String,?> p1, String p2, long p3, String p4, String p5, String p6, Handler p7, String p8, ValueCallback2<ContributeUploadImagesResult> p9) { uploadImages(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9); }
    default void uploadImage(String p0, Map<String,?> p1, String p2, long p3, String p4, String p5, String p6, Handler p7, String p8, ValueCallback2<ContributeUploadImagesResult> p9) { uploadImages(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9); }
    default void validateContribute(Map<String,?> p0, String p1, long p2, String p3, String p4, int p5, ValueCallback2<JSONObject> p6) { queryContributeJson(p0, p1, p2, p3, p4, p5, p6); }
    default void validateContribute(String p0, String p1, int p2, ValueCallback2<ContributeThemeValidateResult> p3) { validateThemeTitle(p0, p1, p2, p3); }
    default void validateContribute(int p0, String p1, String p2, String p3, ValueCallback2<ContributeThemeValidateResult> p4) { validateThemeUpload(p0, p1, p2, p3, p4); }
    default void validateContributeFile(int p0, String p1, String p2, String p3, ValueCallback2<ContributeThemeValidateResult> p4) { validateThemeUpload(p0, p1, p2, p3, p4); }
    default void validateThemeContribute(String p0, String p1, int p2, ValueCallback2<ContributeThemeValidateResult> p3) { validateThemeTitle(p0, p1, p2, p3); }
    default void withdrawContribute(String p0, ValueCallback2<JSONObject> p1) { cancelContribute(p0, p1); }
    default void checkReport(String p0, ValueCallback2<JSONObject> p1) { removeContribute(p0, p1); }
    default void checkReportPermission(String p0, ValueCallback2<JSONObject> p1) { removeContribute(p0, p1); }
}
