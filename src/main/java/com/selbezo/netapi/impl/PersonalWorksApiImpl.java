/*
 * Implements PersonalWorksApi by building request paths or form maps and handing them to the
 * shared HttpEngine singleton. List and detail lookups go out as GET requests with the identifiers
 * encoded in the path, while delete, medal download and report send POST form fields. Every method
 * catches IOException and returns an ApiResponse with code 502 and a connection-failure message
 * instead of throwing, so callers must inspect the code.
 */
package com.selbezo.netapi.impl;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.selbezo.model.entity.personalworkspace.PersonalWorksListResult;
import com.selbezo.model.entity.personalworkspace.PersonalWorksResult;
import com.selbezo.netapi.PersonalWorksApi;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人作品接口实现类
 */
public class PersonalWorksApiImpl implements PersonalWorksApi {
    private HttpEngine client;

    /**
     * The engine is fetched once here and reused by every request this instance makes.
     */
    public PersonalWorksApiImpl() {
        client = HttpEngine.getInstance();
    }

    @Override
    public ApiResponse<PersonalWorksListResult> getUserWorksList(Map<String, String> headParams, long userId , int worksTypeId, int pageCurrent, int pageSize) {

        // The anonymous TypeToken subclass keeps the full generic type, which erasure would
        // otherwise drop, so the engine can deserialize the nested PersonalWorksListResult.
        Type type = new TypeToken<ApiResponse<PersonalWorksListResult>>() {
        }.getType();
        // A non-positive worksTypeId leaves that segment empty: type 3, user 10, page 1, size 20
        // gives /perw/list/user-3-10-1-20_cache.html, while type 0 gives
        // /perw/list/user--10-1-20_cache.html.
        String url = String.format("/perw/list/user-%s-%d-%d-%d_cache.html", (worksTypeId>0?""+worksTypeId:""),userId ,pageCurrent,pageSize);
        try {
            return (ApiResponse<PersonalWorksListResult>) client.getJson(url, null, type, headParams);
        }catch (IOException e) {
            Log.e("PersonalWorksApiImpl", "getUserWorksList error: " + e);
            // Network failures become a normal response object, so the caller never sees the
            // exception.
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<PersonalWorksListResult> getMyWorksList(Map<String, String> headParams,int worksTypeId,int pageCurrent,int pageSize) {

        Type type = new TypeToken<ApiResponse<PersonalWorksListResult>>() {
        }.getType();
        // Unlike the user list, no user id is placed in the path: type 0, page 1, size 20 gives
        // /perw/list/owner--1-20.html.
        String url = String.format("/perw/list/owner-%s-%d-%d.html", (worksTypeId>0?""+worksTypeId:""),pageCurrent,pageSize);
        try {
            return (ApiResponse<PersonalWorksListResult>) client.getJson(url, null, type, headParams);
        }catch (IOException e) {
            Log.e("PersonalWorksApiImpl", "getMyWorksList error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<PersonalWorksResult> getWorksDetail(Map<String, String> headParams, long resourcesId, long currentUserId) {

        Type type = new TypeToken<ApiResponse<PersonalWorksResult>>() {
        }.getType();
        // Zero or negative ids collapse to "0", so resource 42 with user -5 requests
        // /perw/detail/42-0.html.
        String userId = currentUserId>0?(""+currentUserId):"0";
        String url =String.format("/perw/detail/%d-%s.html",resourcesId,userId);
        try {
            return (ApiResponse<PersonalWorksResult>) client.getJson(url, null, type, headParams);
        }catch (IOException e) {
            Log.e("PersonalWorksApiImpl", "getWorksDetail error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse deleteWorks(Map<String, String> headParams, long resourcesId) {
        // The raw ApiResponse type leaves the payload type unspecified for deserialization.
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> formData = new HashMap<>();
            // The id travels as a decimal string in the resourcesId form field.
            formData.put("resourcesId", String.valueOf(resourcesId));
            return (ApiResponse) client.postJson("/perw/delete", formData, type, headParams);
        }catch (IOException e) {
            Log.e("PersonalWorksApiImpl", "deleteWorks error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse downloadMedal(Map<String, String> headParams, long resourcesId) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            Map<String, String> formData = new HashMap<>();
            formData.put("resourcesId", String.valueOf(resourcesId));
            // This uses the same single-field form as deleteWorks and differs only in its
            // endpoint.
            return (ApiResponse) client.postJson("/perw/medal/download", formData, type, headParams);
        }catch (IOException e) {
            Log.e("PersonalWorksApiImpl", "addIntegral error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse reportWorks(Map<String, String> headParams,long resourceId, String imagePath,String informContent,int informType) {
        {

            Type type = new TypeToken<ApiResponse>() {
            }.getType();
            try {
                Map<String, String> formData = new HashMap<>();
                // The report uses the same resourcesId field name as the other POSTs, even though
                // the parameter is called resourceId.
                formData.put("resourcesId", String.valueOf(resourceId));
                formData.put("imagePath", imagePath);
                formData.put("informContent", informContent);
                // informType is sent as its decimal string.
                formData.put("informType", String.valueOf(informType));
                return (ApiResponse) client.postJson("/perw/resources/inform", formData, type, headParams);
            } catch (IOException e) {
                Log.e("PersonalWorksApiImpl", "report error: " + e);
                return new ApiResponse<>(502, "连接服务器失败");
            }
        }
    }

}
