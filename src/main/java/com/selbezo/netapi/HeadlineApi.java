/*
 * Declares blocking calls for headline articles, projects and search. Several take the endpoint as
 * a url argument, so the caller picks the address while the interface fixes the result type.
 */
package com.selbezo.netapi;

import com.selbezo.model.entity.HeadlineItemsListEntity;
import com.selbezo.model.entity.HeadlineProjectDetailResult;
import com.selbezo.model.entity.HeadlineProjectResult;
import com.selbezo.model.entity.McResourceRecommendResult;
import com.selbezo.netapi.response.ApiResponse;

/**
 * 头条接口
 */
public interface HeadlineApi {

    ApiResponse<HeadlineItemsListEntity> fetchHeadlineItems(int page, String url, String attributeId);

    ApiResponse<McResourceRecommendResult> fetchRecommendResources(String url);

    /**
     * attributeId is an int here but a String in fetchHeadlineItems; pageSize is only settable
     * here.
     */
    ApiResponse<HeadlineItemsListEntity> fetchHeadlineItemsByAttribute( int page, int attributeId, String url, int pageSize);

    ApiResponse<HeadlineProjectResult> fetchHeadlineProjects(int pageNum, String url);

    /**
     * Project detail takes a projectId instead of a url.
     */
    ApiResponse<HeadlineProjectDetailResult> fetchHeadlineProjectDetail(int pageNum, int projectId);

    /**
     * searchType and ordertype are sent as ints with the search text.
     */
    ApiResponse<HeadlineItemsListEntity> searchArticles(int pageNum, int searchType, int ordertype, String searchText);
}
