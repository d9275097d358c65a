/*
 * Reads server, tag and game listings from a fixed external host, and raw text from any URL,
 * through the shared HttpEngine. fetchTagList and fetchGameList parse straight into
 * McOnlineServerEntityRespone without an ApiResponse wrapper. On a caught exception,
 * fetchServerList, fetchTagList and fetchGameList print the stack trace and return null.
 * fetchServer and fetchRawText return a 502 ApiResponse with a fixed message instead. Callers must
 * therefore handle both a null result and an error code.
 */
package com.selbezo.netapi.impl;

import com.google.gson.reflect.TypeToken;
import com.selbezo.model.entity.McOnlineServerEntity;
import com.selbezo.model.entity.McOnlineServerEntityRespone;
import com.selbezo.netapi.McOnlineApi;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class McOnlineApiImpl implements McOnlineApi {
    private HttpEngine apiClient = HttpEngine.getInstance();

    @Override
    public ApiResponse<McOnlineServerEntityRespone> fetchServerList() {
        Type type = new TypeToken<ApiResponse<McOnlineServerEntityRespone>>() {
        }.getType();
        try {
            String url = "http://games.example/api/server/list";
            return apiClient.getJson(url, null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ApiResponse<McOnlineServerEntity> fetchServer(String url) {
        Type type = new TypeToken<ApiResponse<McOnlineServerEntity>>() {
        }.getType();
        try {
            // The argument is a path suffix appended after /api/server/ on the fixed host, e.g.
            // "12" requests the server at /api/server/12.
            url = "http://games.example/api/server/" + url;
            return apiClient.getJson(url, null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ApiResponse<McOnlineServerEntity>(502,
                "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
    }

    @Override
    public McOnlineServerEntityRespone fetchTagList() {
        Type type = new TypeToken<McOnlineServerEntityRespone>() {
        }.getType();
        try {
            String url = "http://games.example/api/tag/list.do";
            return apiClient.getJson(url, null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ApiResponse<String> fetchRawText(String url) {
        try {
            Type type = new TypeToken<String>() {
            }.getType();
            // The body is returned as plain text without Gson parsing, so the TypeToken above
            // plays no part in the result.
            String body = apiClient.get(url, (Map<String, String>) null);
            // The response is built by hand with the success code and a null message, so it looks
            // like a parsed success to callers.
            ApiResponse<String> response = new ApiResponse<>(ApiResponse.sucessCode, null);
            response.setResult(body);
            return response;
        } catch (IOException e) {
            return new ApiResponse<String>(502,
                    "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
        }
    }

    @Override
    public McOnlineServerEntityRespone fetchGameList() {
        Type type = new TypeToken<McOnlineServerEntityRespone>() {
        }.getType();
        try {
            String url = "http://games.example/api/game/list";
            // Unlike the other listings, the game list is requested with postJson, passing null
            // where the other calls would pass a map.
            return apiClient.postJson(url, null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
