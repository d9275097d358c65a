/*
 * Fetches article lists, recommendations, projects and search results through the shared
 * HttpEngine, with Gson parsing each reply into a typed ApiResponse. Four methods take a URL
 * template from the caller. They strip a leading http host plus /api/m/mc/v<digits> prefix so that
 * only the path remains. They then fill placeholders such as {pageNum}, {pageSize} and
 * {deviceType} and GET the result. The project detail and search methods build their paths from
 * ids and page numbers. An empty url or a caught exception (its stack trace is printed) yields an
 * ApiResponse with code 502 and a fixed message.
 */
package com.selbezo.netapi.impl;

import com.google.gson.reflect.TypeToken;
import com.selbezo.model.entity.HeadlineItemsListEntity;
import com.selbezo.model.entity.HeadlineProjectDetailResult;
import com.selbezo.model.entity.HeadlineProjectResult;
import com.selbezo.model.entity.McResourceRecommendResult;
import com.selbezo.model.enums.McResourceDeviceTypeEnums;
import com.selbezo.netapi.HeadlineApi;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.StringUtil;

import java.lang.reflect.Type;
import java.net.URLEncoder;

public class HeadlineApiImpl implements HeadlineApi {
    private HttpEngine apiClient = HttpEngine.getInstance();

    @Override
    public ApiResponse<HeadlineItemsListEntity> fetchHeadlineItems(int page, String url,
                                                                   String attributeId) {
        Type type = new TypeToken<ApiResponse<HeadlineItemsListEntity>>() {
        }.getType();
        try {
            if (!StringUtil.isEmpty(url)) {
                url = url.replaceFirst("^http://[^/]+/api/m/mc/v\\d+", "");
                // The {attributeId} placeholder is filled. A null attributeId throws and ends in the
                // 502 path.
                url = url.replace("{attributeId}", attributeId);
                // The device type is the decimal code of the android enum value, so the server
                // gets the numeric form.
                url = url.replace("{deviceType}",
                        McResourceDeviceTypeEnums.android.getCode() + "");
                // Placeholders are filled with plain replace, so every occurrence changes; page 3
                // puts "3" in place of each {pageNum}, and the page size is fixed at 20.
                url = url.replace("{pageNum}", page + "");
                url = url.replace("{pageSize}", "20");
                return apiClient.getJson(url, null, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when StringUtil.isEmpty reports the url as empty or after an exception was
        // caught above.
        return new ApiResponse<HeadlineItemsListEntity>(502,
                "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
    }

    @Override
    public ApiResponse<McResourceRecommendResult> fetchRecommendResources(String url) {
        Type type = new TypeToken<ApiResponse<McResourceRecommendResult>>() {
        }.getType();
        try {
            if (!StringUtil.isEmpty(url)) {
                //去除host部分
                url = url.replaceFirst("^http://[^/]+/api/m/mc/v\\d+", "");
                // Always asks for the first page of 20 items; {deviceType} and {attributeId} are
                // not filled here, so such placeholders stay literal in the request.
                url = url.replace("{pageNum}", "1");
                url = url.replace("{pageSize}", "20");
                return apiClient.getJson(url, null, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ApiResponse<McResourceRecommendResult>(502,
                "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
    }

    @Override
    public ApiResponse<HeadlineItemsListEntity> fetchHeadlineItemsByAttribute(
            int page, int attributeId, String url, int pageSize) {
        try {
            Type type = new TypeToken<ApiResponse<HeadlineItemsListEntity>>() {
            }.getType();
            if (!StringUtil.isEmpty(url)) {
                url = url.replaceFirst("^http://[^/]+/api/m/mc/v\\d+", "");
                url = url.replace("{deviceType}",
                        McResourceDeviceTypeEnums.android.getCode() + "");
                // {attributeId} and {order} are replaced with empty strings, so those parameters
                // go out blank, and the page size comes from the caller instead of the fixed 20.
                url = url.replace("{attributeId}", "");
                url = url.replace("{order}", "");
                url = url.replace("{pageNum}", page + "");
                url = url.replace("{pageSize}", pageSize + "");
                return apiClient.getJson(url, null, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ApiResponse<HeadlineItemsListEntity>(502,
                "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
    }

    @Override
    public ApiResponse<HeadlineProjectResult> fetchHeadlineProjects(int pageNum, String url) {
        try {
            Type type = new TypeToken<ApiResponse<HeadlineProjectResult>>() {
            }.getType();
            if (!StringUtil.isEmpty(url)) {
                url = url.replaceFirst("^http://[^/]+/api/m/mc/v\\d+", "");
                url = url.replace("{deviceType}",
                        McResourceDeviceTypeEnums.android.getCode() + "");
                // Only device type, page number and a fixed page size of 20 are filled; other
                // placeholders in the template stay as they are.
                url = url.replace("{pageNum}", pageNum + "");
                url = url.replace("{pageSize}", 20 + "");
                return apiClient.getJson(url, null, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ApiResponse<HeadlineProjectResult>(502,
                "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
    }

    @Override
    public ApiResponse<HeadlineProjectDetailResult> fetchHeadlineProjectDetail(int pageNum, int projectId) {
        try {
            Type type = new TypeToken<ApiResponse<HeadlineProjectDetailResult>>() {
            }.getType();
            // No template here; projectId 15 and pageNum 2 give /articleGroup/detail-15-2-20.html,
            // with 20 as the fixed page size.
            String url = "/articleGroup/detail-" + projectId + "-" + pageNum + "-20" + ".html";
            return apiClient.getJson(url, null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ApiResponse<HeadlineProjectDetailResult>(502,
                "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
    }

    @Override
    public ApiResponse<HeadlineItemsListEntity> searchArticles(int pageNum, int searchType, int ordertype, String searchText) {
        try {
            Type type = new TypeToken<ApiResponse<HeadlineItemsListEntity>>() {
            }.getType();
            // The search text is UTF-8 URL-encoded, so pageNum 1, searchType 0, ordertype 2 and "a
            // b" give /article/search-1-0-2.html?searchKey=a+b.
            StringBuffer sb = new StringBuffer("/article/search-").append(pageNum).append("-").append(searchType).append
                    ("-").append(ordertype).append(".html?searchKey=").append(URLEncoder.encode(searchText, "UTF-8"));
            return apiClient.getJson(sb.toString(), null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ApiResponse<HeadlineItemsListEntity>(502,
                "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
    }
}
