/*
 * Declares blocking favorite calls. Submit, cancel and check take headers, accessToken and
 * accountId and return raw JSONObject payloads. The two list queries take no headers and return
 * typed results.
 */
package com.selbezo.netapi;

import com.selbezo.model.result.FavoriteArticalResult;
import com.selbezo.model.result.FavoriteResResult;
import com.selbezo.netapi.response.ApiResponse;
import java.util.Map;
import org.json.JSONObject;

/**
 * 收藏接口
 */
public interface FavoriteApi {

    ApiResponse<JSONObject> submitFavorite(Map<String, ?> headers,String accessToken, long accountId, String objectId, String objectTypeId, String subType);

    ApiResponse<JSONObject> cancelFavorite(Map<String, ?> headers,String accessToken, long accountId, String objectId, String objectTypeId);

    ApiResponse<JSONObject> checkFavorite(Map<String, ?> headers,String accessToken, long accountId, String objectId, String objectTypeId);

    /**
     * qid, oid and sot are sent as given; uid names the user whose favorites are listed.
     */
    ApiResponse<FavoriteResResult> queryFavoriteList(String objectTypeId, int qid,String oid,String sot,long uid);

    ApiResponse<FavoriteArticalResult> queryFavoriteArticles(String objectTypeId, int qid,String oid,long userId);
}
