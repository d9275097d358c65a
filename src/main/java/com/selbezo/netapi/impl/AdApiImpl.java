/*
 * Fetches advertisement and app-wall lists over HTTP through the shared HttpEngine singleton. Each
 * method builds a path under /ads/ from its arguments. The engine fetches the JSON and parses it
 * into an ApiResponse of the right payload type through a Gson TypeToken. On any exception the
 * method logs it and returns a 502 response with a fixed message instead of throwing.
 */
package com.selbezo.netapi.impl;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.selbezo.model.result.AdResult;
import com.selbezo.model.result.AppWallRelust;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;

import java.lang.reflect.Type;

public class AdApiImpl {

    /**
     * Shared engine instance from HttpEngine.getInstance(), assigned once in the constructor.
     */
    private HttpEngine client;

    public AdApiImpl() {
        client = HttpEngine.getInstance();
    }

    public ApiResponse<AdResult> fetchRandomAd(int page, int showPraise) {
        Type type = new TypeToken<ApiResponse<AdResult>>() {}.getType();
        try {
            // Query form: page 3 and showPraise 1 give /ads/3?isRandon=1&randNum=1, and randNum is
            // always 1.
            return (ApiResponse<AdResult>) client.getJson("/ads/" + page + "?isRandon=" + showPraise + "&randNum=" + 1, null, type);
        } catch (Exception e) {
            Log.e("AdApiImpl", "getRandomAdInfo error: " + e);
            return new ApiResponse<AdResult>(502, "连接服务器失败");
        }
    }

    public ApiResponse<AdResult> fetchRandomAdPaged(int page, int pageIndex) {
        Type type = new TypeToken<ApiResponse<AdResult>>() {}.getType();
        try {
            // Dash-separated form: page 3 and pageIndex 2 give /ads/3-1-2-1--.html.
            return (ApiResponse<AdResult>) client.getJson("/ads/" + page + "-" + 1 + "-" + pageIndex + "-1--.html", null, type);
        } catch (Exception e) {
            Log.e("AdApiImpl", "getRandomAdInfo error: " + e);
            return new ApiResponse<AdResult>(502, "连接服务器失败");
        }
    }

    public ApiResponse<AdResult> fetchRandomAdNew(int page, int showPraise) {
        Type type = new TypeToken<ApiResponse<AdResult>>() {}.getType();
        try {
            // Page 3 and showPraise 0 give /ads/3-1-1---.html?support=0.
            return (ApiResponse<AdResult>) client.getJson("/ads/"+page+"-"+1+"-"+1+"---.html?support="+showPraise , null, type);
        } catch (Exception e) {
            Log.e("AdApiImpl", "getRandomAdNew error: " + e);
            return new ApiResponse<AdResult>(502, "连接服务器失败");
        }
    }

    public ApiResponse<AdResult> fetchCommunityAd(int page) {
        Type type = new TypeToken<ApiResponse<AdResult>>() {}.getType();
        try {
            return (ApiResponse<AdResult>) client.getJson("/ads/" + page + "/listv2_cache.html", null, type);
        } catch (Exception e) {
            Log.e("AdApiImpl", "getCommiunityAdInfo error: " + e);
            return new ApiResponse<AdResult>(502, "连接服务器失败");
        }
    }

    public ApiResponse<AppWallRelust> fetchAppWallList(int page, int showPraise, int pageIndex) {
        Type type = new TypeToken<ApiResponse<AppWallRelust>>() {}.getType();
        try {
            // Same query path as fetchRandomAd, but with pageIndex in place of randNum and the
            // result parsed as AppWallRelust.
            return (ApiResponse<AppWallRelust>) client.getJson("/ads/" + page + "?isRandon=" + showPraise + "&pageIndex=" + pageIndex, null, type);
        } catch (Exception e) {
            Log.e("AdApiImpl", "getAppWallList error: " + e);
            return new ApiResponse<AppWallRelust>(502, "连接服务器失败");
        }
    }

}
