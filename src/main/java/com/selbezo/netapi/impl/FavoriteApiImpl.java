/*
 * Wraps the server's favorites endpoints behind FavoriteApi. Each method builds a /userStore query
 * from its arguments and sends it through the shared HttpEngine singleton. Gson uses the method's
 * TypeToken type to parse the reply into a typed ApiResponse. Add, delete and check call postJson
 * with the caller's headers, access token and account id, after HttpEngine.toApiUrl has expanded
 * the path; the two list queries call getJson with the relative path and null headers. Caught
 * errors (any Exception for the three writes, only IOException for the lists) are logged and
 * become an ApiResponse with code 502 and a fixed message.
 */
package com.selbezo.netapi.impl;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.selbezo.model.result.FavoriteArticalResult;
import com.selbezo.model.result.FavoriteResResult;
import com.selbezo.netapi.FavoriteApi;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class FavoriteApiImpl implements FavoriteApi {
    /**
     * Obtained once per instance; every request from this class goes through it.
     */
    private HttpEngine apiClient = HttpEngine.getInstance();
    @Override
    public ApiResponse<JSONObject> submitFavorite(Map<String, ?> headers,String accessToken, long accountId, String objectId, String objectTypeId, String subType) {
        // The anonymous subclass keeps the generic argument, so Gson parses the body as
        // ApiResponse<JSONObject> rather than a raw ApiResponse.
        Type type = new TypeToken<ApiResponse<JSONObject>>(){
        }.getType();
        try {
            // Values are inserted as given, without URL encoding, and pt is always 1; e.g. ot "3",
            // oid "42", sot "1" gives /userStore/add?ot=3&pt=1&oid=42&sot=1.
            return apiClient.postJson(
                    headers,accessToken, accountId, HttpEngine.toApiUrl("/userStore/add?ot="+objectTypeId+"&pt=1&oid="+objectId+"&sot="+subType)
                    ,type);
        } catch (Exception e) {
            Log.e("FavoriteApiImpl", "favoriteSubmit error: "+e);
            // Returning a 502 response instead of rethrowing gives callers the same result shape
            // for local failures as for server replies.
            return new ApiResponse<JSONObject>(502,"\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
        }
    }

    @Override
    public ApiResponse<JSONObject> cancelFavorite(Map<String, ?> headers,String accessToken, long accountId, String objectId, String objectTypeId)  {
        Type type = new TypeToken<ApiResponse<JSONObject>>(){
        }.getType();
        try {
            // Same query as submitFavorite minus sot, so the delete is keyed only by object type
            // and id.
            return apiClient.postJson(
                    headers,accessToken, accountId, HttpEngine.toApiUrl("/userStore/delete?ot="+objectTypeId+"&pt=1&oid="+objectId)
                    ,type);
        } catch (Exception e) {
            Log.e("FavoriteApiImpl", "favoriteCancel error: "+e);
            return new ApiResponse<JSONObject>(502,"\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
        }
    }

    @Override
    public ApiResponse<JSONObject> checkFavorite(Map<String, ?> headers,String accessToken, long accountId, String objectId, String objectTypeId)  {
        Type type = new TypeToken<ApiResponse<JSONObject>>(){
        }.getType();
        try {
            // The path is built before the call, so an exception from toApiUrl is also caught
            // below and ends as 502.
            String path =HttpEngine.toApiUrl("/userStore/checkUserStore_json?ot=" + objectTypeId+"&pt=1&oid="+objectId);
            return apiClient.postJson(headers,accessToken, accountId, path ,type);
        } catch (Exception e) {
            Log.e("FavoriteApiImpl", "favoriteCheck error: "+e);
            return new ApiResponse<JSONObject>(502,"\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
        }
    }



    @Override
    public ApiResponse<FavoriteResResult> queryFavoriteList(String objectTypeId, int qid,String oid,String sot,long uid)  {
        Type type = new TypeToken<ApiResponse<FavoriteResResult>>(){
        }.getType();
        try {
            // E.g. ot "2", qid 0, oid "", sot "", uid 7 gives
            // /userStore/listV2?ot=2&pt=1&oid=&sot=&qId=0&uid=7; unlike the writes, the path skips
            // toApiUrl and sends no headers.
            String path = "/userStore/listV2?ot=" + objectTypeId+"&pt=1&oid="+oid+"&sot="+sot+"&qId="+
                    qid + "&uid=" +uid;
            return apiClient.getJson(path,null,type);
        } catch (IOException e) {
            Log.e("FavoriteApiImpl", "queryUserFavoriteList error: "+e);
            return new ApiResponse<FavoriteResResult>(502,"\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
        }
    }

    @Override
    public ApiResponse<FavoriteArticalResult> queryFavoriteArticles(String objectTypeId, int qid,String oid,long userId) {
        Type type = new TypeToken<ApiResponse<FavoriteArticalResult>>(){
        }.getType();
        try {
            // Same endpoint as queryFavoriteList but sot is always sent empty, and the body is
            // parsed as FavoriteArticalResult.
            String path = "/userStore/listV2?ot=" + objectTypeId+"&pt=1&oid="+oid+"&sot=&qId="+
                    qid + "&uid=" +userId;
            return apiClient.getJson(path,null,type);
        } catch (IOException e) {
            Log.e("FavoriteApiImpl", "queryUserFavoriteList error: "+e);
            return new ApiResponse<FavoriteArticalResult>(502,"\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
        }
    }
}
