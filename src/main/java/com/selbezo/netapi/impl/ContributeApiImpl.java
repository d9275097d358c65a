/*
 * Implements the contribution network API as a thin layer of request builders over one shared
 * HttpEngine. Each method picks an endpoint path, turns its arguments into string form parameters
 * or a query string, and passes a Gson TypeToken so the reply is parsed into an ApiResponse of the
 * matching result type. Two calling styles are used. The map-based getJson and postJson overloads
 * take a relative path and a header map. The varargs postJson overload takes a full URL from
 * HttpEngine.toApiUrl, a token and a user id, then alternating key and value strings. The only
 * state kept is the engine reference, so methods can be called in any order. Each request sits in
 * a try block, and any exception it throws is logged and replaced by a fresh ApiResponse carrying
 * code 502 and a fixed failure message.
 */
package com.selbezo.netapi.impl;

import android.net.Uri;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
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
import com.selbezo.model.result.UserContributeResult;
import com.selbezo.netapi.ContributeApi;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资源制作评审、主题投稿
 */
public class ContributeApiImpl implements ContributeApi {

    /**
     * Obtained once from HttpEngine.getInstance() when this object is built, then reused by every
     * method, so all requests share the same engine.
     */
    private HttpEngine requester = HttpEngine.getInstance();

    /**
     * Fetches the theme list with a GET to a fixed .html path; the parameter map is null, so only
     * the caller's header map varies between calls.
     */
    @Override
    public ApiResponse<ContributeThemeResult> getContributeTheme(Map<String, String> map) {
        String methodName = "/collect/list_cache.html";
        // The anonymous TypeToken subclass keeps the full generic type
        // ApiResponse<ContributeThemeResult> at runtime, which a plain class literal loses to
        // erasure; the engine uses it to parse the reply into this result type.
        Type type = new TypeToken<ApiResponse<ContributeThemeResult>>() {}.getType();
        try {
            // The four-argument getJson takes, in order, the relative path, the query parameters
            // (null here), the target type and the caller's header map.
            return requester.getJson(methodName, null, type, map);
        } catch (Exception e) {
            // Whatever the request throws lands here; it is only logged, and control falls through
            // to the fallback below.
            Log.e("ContributeApiImpl", "contributeThemeList error: " + e);
        }
        // Reached only when the try did not return. Code 502 and a fixed message are returned
        // instead of rethrowing, so callers check the code rather than catch exceptions.
        return new ApiResponse<ContributeThemeResult>(502, "连接服务器失败");
    }

    /**
     * Asks whether the user may contribute to one theme; the theme id is sent as the single
     * themeId parameter, e.g. 42 becomes "42".
     */
    @Override
    public ApiResponse<ContributeThemeAuthResult> getContributeThemeAuth(Map<String, String> map, long themeId) {
        String methodName = "/collect/access";
        Type type = new TypeToken<ApiResponse<ContributeThemeAuthResult>>() {}.getType();

        // A new map per call, so the query holds only themeId and nothing from earlier calls.
        Map<String, String> params = new HashMap<String, String>();
        params.put("themeId", String.valueOf(themeId));

        try {
            return requester.getJson(methodName, params, type, map);
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "contributeThemeAuth error: " + e);
        }
        return new ApiResponse<ContributeThemeAuthResult>(502, "连接服务器失败");
    }

    /**
     * Checks a file before upload by sending its base type id, name and md5 hash as GET
     * parameters; the verdict comes back as a ContributeThemeValidateResult.
     */
    @Override
    public ApiResponse<ContributeThemeValidateResult> validateContributeThemeByType(Map<String, String> map, String fileName,
                                                                                    String md5, int baseTypeId) {
        String methodName = "/collect/validate";
        Type type = new TypeToken<ApiResponse<ContributeThemeValidateResult>>() {}.getType();

        Map<String, String> params = new HashMap<String, String>();
        params.put("baseTypeId", String.valueOf(baseTypeId));
        params.put("name", fileName);
        params.put("md5", md5);

        try {
            return requester.getJson(methodName, params, type, map);
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "contributeThemeValidate error: " + e);
        }
        return new ApiResponse<ContributeThemeValidateResult>(502, "连接服务器失败");
    }

    /**
     * Posts a theme contribution as one flat form. It holds fixed fields, the two applicable
     * version ids, up to two optional attribute ids, and one indexed group of keys per image. It
     * uses the map form of postJson with a relative path, unlike submitContributeV2.
     */
    @Override
    public ApiResponse<ContributeSubmitResult> saveContributeTheme(long attType2, int attType1,
                                                                   String levelNetworkVersion, Map<String, String> map, String selbezoToken, String gameVersionInfo,
                                                                   String versionInfo, String md5, long themeId, String type, String baseType,
                                                                   String applicableVersionF, String applicableVersionS, String title, String detailInformation,
                                                                   String coverImageUrl, String fileSize, String fileUrl, List<ContributeImageItem> images) {
        String methodName = "/collect/save";
        Type apiType = new TypeToken<ApiResponse<ContributeSubmitResult>>() {}.getType();
        Map<String, String> params = new HashMap<String, String>();
        params.put("levelNetworkVersion", levelNetworkVersion);
        params.put("selbezoToken", selbezoToken);
        params.put("themeId", String.valueOf(themeId));
        params.put("typeId", type);
        params.put("baseTypeId", baseType);
        params.put("title", title);
        params.put("description", detailInformation);
        params.put("coverImage", coverImageUrl);
        params.put("objectSize", fileSize);
        params.put("address", fileUrl);
        // The image type is sent as the constant "2" for every request, whatever the images are.
        params.put("imageType", "2");
        params.put("md5", md5);
        params.put("versionInfo", versionInfo);
        params.put("gameVersionInfo", gameVersionInfo);
        // The first two attribute slots always carry the two applicable version values, so the
        // optional attributes further down start at index 2.
        params.put("relAttributeIds[0]", applicableVersionF);
        params.put("relAttributeIds[1]", applicableVersionS);
        // Each image adds five keys tagged with its list index. For example, two images give
        // images[0].title through images[1].createTime, ten keys in all. A null or empty list adds
        // none.
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                params.put(String.format("images[%d].title", i), images.get(i).getImageTitle());
                params.put(String.format("images[%d].bigImageUrl", i), images.get(i).getBigImageUrl());
                // Width and height are converted with String.valueOf because the parameter map
                // holds only strings.
                params.put(String.format("images[%d].width", i), String.valueOf(images.get(i).getImageWidth()));
                params.put(String.format("images[%d].height", i), String.valueOf(images.get(i).getImageHeight()));
                params.put(String.format("images[%d].createTime", i), images.get(i).getImageCreateTime());
            }
        }
        // Optional attributes fill the next free slots without gaps. With attType1=5 and
        // attType2=9, slot [2] gets 5 and slot [3] gets 9. With attType1=0 and attType2=9, slot
        // [2] gets 9. Values of zero or below are left out.
        if (attType1 > 0) {
            params.put("relAttributeIds[2]", String.valueOf(attType1));
        }
        if (attType2 > 0) {
            if (attType1 > 0) {
                params.put("relAttributeIds[3]", String.valueOf(attType2));
            } else {
                params.put("relAttributeIds[2]", String.valueOf(attType2));
            }
        }
        try {
            // The map form of postJson takes the same argument order as getJson: path, parameters,
            // type, headers.
            return requester.postJson(methodName, params, apiType, map);
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "contributeThemeSave error: " + e);
        }
        return new ApiResponse<ContributeSubmitResult>(502, "连接服务器失败");
    }

    /**
     * The page number is appended to the path after the fixed 20 segment, e.g. page 3 gives
     * /collect/user/getProgressList-20-3.html; there are no query parameters.
     */
    @Override
    public ApiResponse<ContributeThemeStateListResult> getContributeThemeStateList(Map<String, String> map, int page) {
        String methodName = "/collect/user/getProgressList-20-" + page + ".html";
        Type type = new TypeToken<ApiResponse<ContributeThemeStateListResult>>() {}.getType();
        try {
            return requester.getJson(methodName, null, type, map);
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "contributeThemeStateList error: " + e);
        }
        return new ApiResponse<ContributeThemeStateListResult>(502, "连接服务器失败");
    }

    /**
     * The id is inserted into the path as is, e.g. "77" gives /collect/getCollectResource/77.html.
     */
    @Override
    public ApiResponse<ContributeThemeDetailsResult> getContributeThemeDetails(Map<String, String> map, String id) {
        String methodName = "/collect/getCollectResource/" + id + ".html";
        Type type = new TypeToken<ApiResponse<ContributeThemeDetailsResult>>() {}.getType();
        try {
            return requester.getJson(methodName, null, type, map);
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "contributeThemeDetails error: " + e);
        }
        return new ApiResponse<ContributeThemeDetailsResult>(502, "连接服务器失败");
    }

    /**
     * Posts a map contribution through the varargs postJson overload: header, token and user id
     * first, then the full URL and the type, then key and value strings. The four branches differ
     * only in whether the id pair and the four image groups are included.
     */
    @Override
    public ApiResponse<ContributeSubmitResult> submitContributeV2(String participateVersion, Map<String, ?> header,
                                                                  String selbezoToken, long userId, String gameVersionInfo, String versionInfo, String md5, String id,
                                                                  String typeId, String baseTypeId, String applicableVersionF, String applicableVersionS, String resName,
                                                                  String resIntro, String coverImageUrl, String resSize, String fileUrl, List<ContributeImageItem> images) {
        // toApiUrl runs outside the try, so anything it throws reaches the caller instead of the
        // 502 fallback; the varargs overload takes this full URL rather than a relative path.
        String requestUrl = HttpEngine.toApiUrl("/contribute/map/submitV2");
        Type type = new TypeToken<ApiResponse<ContributeSubmitResult>>() {}.getType();
        try {
            ApiResponse<ContributeSubmitResult> result = null;
            // Without images, a null or whitespace-only id means no id key is sent. A non-blank id
            // is sent as given, untrimmed, e.g. " 12 " passes the trim check and goes out with its
            // spaces.
            if (images == null) {
                if (id != null && !id.trim().equals("")) {
                    // After the type argument the values are written as key then value, so any
                    // edit must add or remove whole pairs to keep that alternation.
                    result = requester.postJson(header,
                            selbezoToken,
                            userId,
                            requestUrl,
                            type,
                            "levelNetworkVersion", participateVersion,
                            "id", id,
                            "typeId", typeId,
                            "baseTypeId", baseTypeId,
                            "title", resName,
                            "description", resIntro,
                            "coverImage", coverImageUrl,
                            "objectSize", resSize,
                            "address", fileUrl,
                            "imageType", "2",
                            "md5", md5,
                            "versionInfo", versionInfo,
                            "gameVersionInfo", gameVersionInfo,
                            "relAttributeIds[0]", applicableVersionF,
                            "relAttributeIds[1]", applicableVersionS);
                } else {
                    // Same fields as the branch above except the id pair, since the id is null or
                    // blank here.
                    result = requester.postJson(header,
                            selbezoToken,
                            userId,
                            requestUrl,
                            type,
                            "levelNetworkVersion", participateVersion,
                            "typeId", typeId,
                            "baseTypeId", baseTypeId,
                            "title", resName,
                            "description", resIntro,
                            "coverImage", coverImageUrl,
                            "objectSize", resSize,
                            "address", fileUrl,
                            "imageType", "2",
                            "md5", md5,
                            "versionInfo", versionInfo,
                            "gameVersionInfo", gameVersionInfo,
                            "relAttributeIds[0]", applicableVersionF,
                            "relAttributeIds[1]", applicableVersionS);
                }
            } else if (id == null || id.trim().equals("")) {
                // With images, the list must hold at least four items, because indexes 0 through 3
                // are read directly. A shorter or empty list makes get throw, and the catch turns
                // that into the 502 response. Items after the fourth are not sent. Width and
                // height become strings by concatenation with "".
                result = requester.postJson(header,
                        selbezoToken,
                        userId,
                        requestUrl,
                        type,
                        "levelNetworkVersion", participateVersion,
                        "typeId", typeId,
                        "baseTypeId", baseTypeId,
                        "title", resName,
                        "description", resIntro,
                        "coverImage", coverImageUrl,
                        "objectSize", resSize,
                        "address", fileUrl,
                        "imageType", "2",
                        "images[0].title", images.get(0).getImageTitle(),
                        "images[0].bigImageUrl", images.get(0).getBigImageUrl(),
                        "images[0].width", images.get(0).getImageWidth() + "",
                        "images[0].height", images.get(0).getImageHeight() + "",
                        "images[0].createTime", images.get(0).getImageCreateTime(),
                        "images[1].title", images.get(1).getImageTitle(),
                        "images[1].bigImageUrl", images.get(1).getBigImageUrl(),
                        "images[1].width", images.get(1).getImageWidth() + "",
                        "images[1].height", images.get(1).getImageHeight() + "",
                        "images[1].createTime", images.get(1).getImageCreateTime(),
                        "images[2].title", images.get(2).getImageTitle(),
                        "images[2].bigImageUrl", images.get(2).getBigImageUrl(),
                        "images[2].width", images.get(2).getImageWidth() + "",
                        "images[2].height", images.get(2).getImageHeight() + "",
                        "images[2].createTime", images.get(2).getImageCreateTime(),
                        "images[3].title", images.get(3).getImageTitle(),
                        "images[3].bigImageUrl", images.get(3).getBigImageUrl(),
                        "images[3].width", images.get(3).getImageWidth() + "",
                        "images[3].height", images.get(3).getImageHeight() + "",
                        "images[3].createTime", images.get(3).getImageCreateTime(),
                        "md5", md5, "versionInfo", versionInfo, "gameVersionInfo", gameVersionInfo,
                        "relAttributeIds[0]", applicableVersionF,
                        "relAttributeIds[1]", applicableVersionS);
            } else {
                // Same image fields as the branch above, plus the id pair, because the id is
                // non-blank here.
                result = requester.postJson(header,
                        selbezoToken,
                        userId,
                        requestUrl,
                        type,
                        "levelNetworkVersion", participateVersion,
                        "id", id,
                        "typeId", typeId,
                        "baseTypeId", baseTypeId,
                        "title", resName,
                        "description", resIntro,
                        "coverImage", coverImageUrl,
                        "objectSize", resSize,
                        "address", fileUrl,
                        "imageType", "2",
                        "images[0].title", images.get(0).getImageTitle(),
                        "images[0].bigImageUrl", images.get(0).getBigImageUrl(),
                        "images[0].width", images.get(0).getImageWidth() + "",
                        "images[0].height", images.get(0).getImageHeight() + "",
                        "images[0].createTime", images.get(0).getImageCreateTime(),
                        "images[1].title", images.get(1).getImageTitle(),
                        "images[1].bigImageUrl", images.get(1).getBigImageUrl(),
                        "images[1].width", images.get(1).getImageWidth() + "",
                        "images[1].height", images.get(1).getImageHeight() + "",
                        "images[1].createTime", images.get(1).getImageCreateTime(),
                        "images[2].title", images.get(2).getImageTitle(),
                        "images[2].bigImageUrl", images.get(2).getBigImageUrl(),
                        "images[2].width", images.get(2).getImageWidth() + "",
                        "images[2].height", images.get(2).getImageHeight() + "",
                        "images[2].createTime", images.get(2).getImageCreateTime(),
                        "images[3].title", images.get(3).getImageTitle(),
                        "images[3].bigImageUrl", images.get(3).getBigImageUrl(),
                        "images[3].width", images.get(3).getImageWidth() + "",
                        "images[3].height", images.get(3).getImageHeight() + "",
                        "images[3].createTime", images.get(3).getImageCreateTime(),
                        "md5", md5, "versionInfo", versionInfo, "gameVersionInfo", gameVersionInfo,
                        "relAttributeIds[0]", applicableVersionF,
                        "relAttributeIds[1]", applicableVersionS);
            }
            // One of the four branches always assigns result before this point, so the null it
            // started with is never returned.
            return result;
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "contributeSubmit error: " + e);
        }
        return new ApiResponse<ContributeSubmitResult>(502, "连接服务器失败");
    }

    /**
     * Checks a file name and md5 for one base type through the varargs overload. The result type
     * is JSONObject rather than a typed result class, so callers read its fields by name.
     */
    @Override
    public ApiResponse<JSONObject> checkContributeFileName(Map<String, ?> header, String selbezoToken,
                                                           long userId, String name, String md5, int baseTypeId) {
        String methodPath = "/contribute/map/chkResFileName";
        Type type = new TypeToken<ApiResponse<JSONObject>>() {}.getType();
        try {
            // The URL is built inside the try here, unlike getResourceDetails, so a failure in
            // toApiUrl also yields the 502 response.
            String requestUrl = HttpEngine.toApiUrl(methodPath);
            ApiResponse<JSONObject> result = requester.postJson(header,
                    selbezoToken,
                    userId,
                    requestUrl,
                    type,
                    "name", name,
                    "md5", md5,
                    "baseTypeId", String.valueOf(baseTypeId));
            return result;
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "contributeCheckFileName error: " + e);
        }
        return new ApiResponse<JSONObject>(502, "连接服务器失败");
    }

    /**
     * The bannerType argument is sent under the key baseTypeId, together with versionInfo, as a
     * POST through the varargs overload.
     */
    @Override
    public ApiResponse<ContributeCheckAuthResult> checkContributeAuth(Map<String, ?> header, String selbezoToken,
                                                                      long userId, int bannerType, String versionInfo) {
        String methodPath = "/contribute/map/access";
        Type type = new TypeToken<ApiResponse<ContributeCheckAuthResult>>() {}.getType();
        try {
            String requestUrl = HttpEngine.toApiUrl(methodPath);
            ApiResponse<ContributeCheckAuthResult> result = requester.postJson(header,
                    selbezoToken,
                    userId,
                    requestUrl,
                    type,
                    "baseTypeId", String.valueOf(bannerType), "versionInfo", versionInfo);
            return result;
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "contributeCheckAuth error: " + e);
        }
        return new ApiResponse<ContributeCheckAuthResult>(502, "连接服务器失败");
    }

    /**
     * Posts to a path that carries the id, with no key and value pairs after the type argument;
     * e.g. "5" gives /contribute/getResourceV3/5.html.
     */
    @Override
    public ApiResponse<ContributeDetailsResult> getResourceDetails(Map<String, ?> header, String selbezoToken, long userId, String id) {
        String methodPath = "/contribute/getResourceV3/" + id + ".html";
        Type type = new TypeToken<ApiResponse<ContributeDetailsResult>>() {}.getType();
        // Built before the try, so an exception from toApiUrl propagates to the caller rather than
        // becoming the 502 response.
        String requestUrl = HttpEngine.toApiUrl(methodPath);
        try {
            ApiResponse<ContributeDetailsResult> result = requester.postJson(header, selbezoToken, userId, requestUrl,
                    type);
            return result;
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "contributeDetails error: " + e);
        }
        return new ApiResponse<ContributeDetailsResult>(502, "连接服务器失败");
    }

    /**
     * The whole query is built into the path, e.g. userId 8 and page 2 give
     * /contribute/user/getMcResourceList-20-2.html?userId=8. The three-argument getJson is used,
     * so no header map is passed.
     */
    @Override
    public ApiResponse<UserContributeResult> getUserContribute(long userId, int page) {
        String methodPath = "/contribute/user/getMcResourceList-20-" + page + ".html?userId=" + userId;
        Type type = new TypeToken<ApiResponse<UserContributeResult>>() {}.getType();
        try {
            return requester.getJson(methodPath, null, type);
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "getUserContributeResourceList error: " + e);
        }
        return new ApiResponse<UserContributeResult>(502, "连接服务器失败");
    }

    /**
     * Sends the user id as the userId query parameter with the caller's headers; the reply is
     * parsed as a ContributeRightInfoResult.
     */
    @Override
    public ApiResponse<ContributeRightInfoResult> getContributeRightInfo(Map<String, String> header, long userId) {
        String methodPath = "/perw/rightInfo";
        Type jsonType = new TypeToken<ApiResponse<ContributeRightInfoResult>>() {}.getType();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("userId", String.valueOf(userId));
        try {
            return requester.getJson(methodPath, parameters, jsonType, header);
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "newContributeRightInfo error: " + e);
        }
        return new ApiResponse<ContributeRightInfoResult>(502, "连接服务器失败");

    }

    /**
     * Fetches edit data for one base type, sent as the baseTypeId query parameter.
     */
    @Override
    public ApiResponse<ContributeEditResult> getContributeEdit(Map<String, String> header, int baseTypeId) {
        String methodPath = "/perw/toEdit";
        Type jsonType = new TypeToken<ApiResponse<ContributeEditResult>>() {}.getType();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("baseTypeId", String.valueOf(baseTypeId));
        try {
            return requester.getJson(methodPath, parameters, jsonType, header);
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "newContributeEdit error: " + e);
        }
        return new ApiResponse<ContributeEditResult>(502, "连接服务器失败");
    }

    /**
     * Same kind of check as validateContributeThemeByType but against the /perw endpoint, with an
     * extra resourcesId parameter passed through as given.
     */
    @Override
    public ApiResponse<ContributeThemeValidateResult> validateContributeTheme(Map<String, String> header, int baseTypeId,
                                                                              String resourcesId, String fileName, String md5) {
        String methodPath = "/perw/validate";
        Type jsonType = new TypeToken<ApiResponse<ContributeThemeValidateResult>>() {}.getType();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("baseTypeId", String.valueOf(baseTypeId));
        parameters.put("resourcesId", resourcesId);
        parameters.put("name", fileName);
        parameters.put("md5", md5);
        try {
            return requester.getJson(methodPath, parameters, jsonType, header);
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "newContributeCheckValidate error: " + e);
        }
        return new ApiResponse<ContributeThemeValidateResult>(502, "连接服务器失败");
    }

    /**
     * Builds the same kind of flat form as saveContributeTheme, but for /perw/submit. It adds sign
     * and briefDesc and leaves out themeId. The isOpenSource argument is sent under the key
     * isContribute, e.g. 1 becomes "1".
     */
    @Override
    public ApiResponse<ContributeSubmitResult> submitContribute(long attType2, int attType1, String sign,
                                                                String briefIntroduction, int isOpenSource, String levelNetworkVersion,
                                                                Map<String, String> header, String selbezoToken, String gameVersionInfo, String versionInfo,
                                                                String md5, String type, String baseType, String applicableVersionF, String applicableVersionS,
                                                                String title, String detailInformation, String coverImageUrl, String fileSize, String fileUrl,
                                                                List<ContributeImageItem> images) {
        String methodPath = "/perw/submit";
        Type jsonType = new TypeToken<ApiResponse<ContributeSubmitResult>>() {}.getType();
        Map<String, String> parameters = new HashMap<String, String>();

        parameters.put("sign", sign);
        parameters.put("isContribute", String.valueOf(isOpenSource));
        parameters.put("levelNetworkVersion", levelNetworkVersion);
        parameters.put("selbezoToken", selbezoToken);
        parameters.put("typeId", type);
        parameters.put("baseTypeId", baseType);
        parameters.put("title", title);
        parameters.put("description", detailInformation);
        parameters.put("briefDesc", briefIntroduction);
        parameters.put("coverImage", coverImageUrl);
        parameters.put("objectSize", fileSize);
        parameters.put("address", fileUrl);
        parameters.put("imageType", "2");
        parameters.put("md5", md5);
        parameters.put("versionInfo", versionInfo);
        parameters.put("gameVersionInfo", gameVersionInfo);
        parameters.put("relAttributeIds[0]", applicableVersionF);
        parameters.put("relAttributeIds[1]", applicableVersionS);

        // Same slot rule as in saveContributeTheme: optional attributes go to [2] and then [3] in
        // order, and any value of zero or below is skipped.
        if (attType1 > 0) {
            parameters.put("relAttributeIds[2]", String.valueOf(attType1));
        }
        if (attType2 > 0) {
            if (attType1 > 0) {
                parameters.put("relAttributeIds[3]", String.valueOf(attType2));
            } else {
                parameters.put("relAttributeIds[2]", String.valueOf(attType2));
            }
        }

        // Only three keys per image are sent here: big image URL, width and height. Title and
        // creation time are not included, unlike saveContributeTheme.
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                parameters.put(String.format("images[%d].bigImageUrl", i), images.get(i).getBigImageUrl());
                parameters.put(String.format("images[%d].width", i), String.valueOf(images.get(i).getImageWidth()));
                parameters.put(String.format("images[%d].height", i), String.valueOf(images.get(i).getImageHeight()));
            }
        }
        try {
            return requester.postJson(methodPath, parameters, jsonType, header);
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "newContributeSubmit error: " + e);
        }
        return new ApiResponse<ContributeSubmitResult>(502, "连接服务器失败");
    }

    /**
     * id and baseTypeId are joined into the path with dashes, e.g. "17" and "4" give
     * /perw/progress/detail-17-4.html.
     */
    @Override
    public ApiResponse<ContributeNewDetailsResult> getContributeNewDetails(Map<String, String> header, String id, String baseTypeId) {
        String methodPath = "/perw/progress/detail-" + id + "-" + baseTypeId + ".html";
        Type jsonType = new TypeToken<ApiResponse<ContributeNewDetailsResult>>() {}.getType();
        try {
            return requester.getJson(methodPath, null, jsonType, header);
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "newContributeDetails error: " + e);
        }
        return new ApiResponse<ContributeNewDetailsResult>(502, "连接服务器失败");
    }

    /**
     * The page comes before the fixed 20 segment, the reverse of getContributeThemeStateList, e.g.
     * page 3 gives /perw/progress/list-3-20.html.
     */
    @Override
    public ApiResponse<ContributeNewStateListResult> getContributeNewStateList(Map<String, String> header, int page) {
        String methodPath = "/perw/progress/list-" + page + "-" + 20 + ".html";
        Type jsonType = new TypeToken<ApiResponse<ContributeNewStateListResult>>() {}.getType();
        try {
            return requester.getJson(methodPath, null, jsonType, header);
        } catch (Exception e) {
            Log.e("ContributeApiImpl", "newContributeStateList error: " + e);
        }
        return new ApiResponse<ContributeNewStateListResult>(502, "连接服务器失败");
    }

    /**
     * Reads review details for a resource whose id is embedded in the path, e.g. "9" gives
     * /contribute/assist/resourcesDetail-9.html.
     */
    @Override
    public ApiResponse<ContributeReviewDetailsResult> getContributeReviewDetails(Map<String, String> headers, String id) {
        String getpath = "/contribute/assist/resourcesDetail-" + id + ".html";

        Type tp = new TypeToken<ApiResponse<ContributeReviewDetailsResult>>() {}.getType();
        try {
            return requester.getJson(getpath, null, tp, headers);
        } catch (Exception ex) {
            Log.e("ContributeApiImpl", "getContributeReviewDetails error: " + ex);
        }
        return new ApiResponse<ContributeReviewDetailsResult>(502, "连接服务器失败");

    }

    /**
     * Both values travel in the query string, e.g. resid "9" and reviewtype 1 give
     * /contribute/assist/verify?resourceId=9&verifyStatus=1.
     */
    @Override
    public ApiResponse<JSONObject> getContributeJson(Map<String, String> headers, String resid, int reviewtype) {
        String purl = "/contribute/assist/verify?resourceId=" + resid + "&verifyStatus=" + reviewtype;
        Type tps = new TypeToken<ApiResponse<JSONObject>>() {}.getType();
        try {
            // postJson gets a null parameter map, so the query string built above carries all the
            // values for this request.
            return requester.postJson(purl, null, tps, headers);
        } catch (Exception ex) {
            Log.e("ContributeApiImpl", "contributeReviewSubmit error: " + ex);
        }
        return new ApiResponse<JSONObject>(502, "连接服务器失败");
    }

    /**
     * The arguments map to the keys as follows: reason goes to imagePath, explain goes to
     * informContent, and reporttype goes to informType. All are joined into the query string, and
     * only explain is URL encoded.
     */
    @Override
    public ApiResponse<JSONObject> getContributeJsonByTypes(Map<String, String> headers, String resid,
                                                            String reason, String explain, int reporttype) {
        // Example: resid "3", reason "a", explain "x y" and reporttype 2 give
        // /contribute/assist/informV2?resourcesId=3&imagePath=a&informContent=x%20y&informType=2,
        // with Uri.encode turning the space into %20.
        String rpurl = "/contribute/assist/informV2?resourcesId=" + resid + "&imagePath=" + reason
                + "&informContent=" + Uri.encode(explain) + "&informType=" + reporttype;
        Type tp3 = new TypeToken<ApiResponse<JSONObject>>() {}.getType();
        try {
            return requester.postJson(rpurl, null, tp3, headers);
        } catch (Exception ex) {
            Log.e("ContributeApiImpl", "contributeReviewReportV2 error: " + ex);
        }
        return new ApiResponse<JSONObject>(502, "连接服务器失败");
    }

    /**
     * Asks whether the resource can be reported; the resource id goes in the query string as
     * resourcesId, and the parameter map is null.
     */
    @Override
    public ApiResponse<JSONObject> getContributeJsonByName(Map<String, String> headers, String resid) {
        String checkUrl = "/contribute/assist/canInform?resourcesId=" + resid;
        Type tps2 = new TypeToken<ApiResponse<JSONObject>>() {}.getType();
        try {
            return requester.postJson(checkUrl, null, tps2, headers);
        } catch (Exception ex) {
            Log.e("ContributeApiImpl", "canContributeReviewReport error: " + ex);
        }
        return new ApiResponse<JSONObject>(502, "连接服务器失败");
    }

    /**
     * Posts a repeal for the resource whose id is passed as key, e.g. "21" gives
     * /contribute/resources/repeal?resId=21.
     */
    @Override
    public ApiResponse<JSONObject> getContributeJsonByKey(Map<String, String> headers, String key) {
        // The query key here is resId, while the assist endpoints above use resourceId or
        // resourcesId.
        String repeal = "/contribute/resources/repeal?resId=" + key;

        Type tps4 = new TypeToken<ApiResponse<JSONObject>>() {}.getType();
        try {
            return requester.postJson(repeal, null, tps4, headers);
        } catch (Exception ex) {
            Log.e("ContributeApiImpl", "contributeRepeal error: " + ex);
        }
        return new ApiResponse<JSONObject>(502, "连接服务器失败");
    }
}
