/*
 * Declares the blocking resource calls: type and group listings, sorted and searched lists, detail
 * pages, reviews, reporting and downloads. Most return ApiResponse wrappers, but several return
 * their own response types directly, so callers must handle two result shapes. Calls that need the
 * user's identity take a headers map; public listings do not.
 */
package com.selbezo.netapi;

import com.selbezo.model.entity.ExpResourceDetailResult;
import com.selbezo.model.entity.MapReflashResource;
import com.selbezo.model.entity.MapReflashResourceRespones;
import com.selbezo.model.entity.MapResourceListItemRespone;
import com.selbezo.model.entity.McResourceClassifyList;
import com.selbezo.model.entity.McResourceProjectDetailEntity;
import com.selbezo.model.entity.McResourceProjectListGroup;
import com.selbezo.model.entity.ResourceDetailRespone;
import com.selbezo.model.entity.ResourceSearchRespone;
import com.selbezo.model.entity.resource.ResourceGroupResult;
import com.selbezo.model.entity.resource.ResourceReviewListEntity;
import com.selbezo.netapi.response.ApiResponse;
import java.util.Map;
import org.json.JSONObject;

/**
 * 资源接口
 */
public interface ApiService {

    ApiResponse<McResourceClassifyList> getResourceTypes(int type);

    /**
     * current_page selects which page of the group list comes back.
     */
    ApiResponse<McResourceProjectListGroup> getResourceGroupList(int type, int current_page);

    /**
     * One of several methods here that return their response type unwrapped, without ApiResponse;
     * firstAt and baseTime are sent with type and id.
     */
    MapReflashResourceRespones getRecommendByTime(int firstAt, int type, String id, String baseTime);

    /**
     * Combines filters (id, kw) with sort, disorder and paging. Like searchResources, it returns
     * MapResourceListItemRespone unwrapped.
     */
    MapResourceListItemRespone getSortedResources(int type, String id, String kw, String sort, String disorder, int current_page);

    MapResourceListItemRespone searchResources(int type, String searchKey, int current_page);

    /**
     * Takes resId as a String, while getExtPackageDetail takes it as a long.
     */
    ResourceDetailRespone getResourceDetail(String resId);

    ApiResponse<McResourceProjectDetailEntity> getResourceGroupDetail(int type, String id, int current_page);

    /**
     * The three review queries share typeId, deviceType and current_page and all take headers;
     * searchReviews adds searchKey.
     */
    ApiResponse<ResourceReviewListEntity> getLatestReviews(Map<String, String> headers, int typeId, int deviceType, int current_page);

    ApiResponse<ResourceReviewListEntity> getHotReviews(Map<String, String> headers, int typeId, int deviceType, int current_page);

    ApiResponse<ResourceReviewListEntity> searchReviews(Map<String, String> headers, String searchKey, int typeId, int deviceType, int current_page);

    /**
     * getResourceAttrs and getResourceTypesOnly reuse McResourceClassifyList from getResourceTypes
     * but take different keys.
     */
    ApiResponse<McResourceClassifyList> getResourceAttrs(int typeId, String typeName);

    ApiResponse<McResourceClassifyList> getResourceTypesOnly(int type);

    ApiResponse<String> getHotSearchKeywords(int typeId);

    /**
     * Returns a raw JSONObject payload, so the caller reads fields by name; canReportResource has
     * the same shape.
     */
    ApiResponse<JSONObject> reportResource(Map<String, String> headers, String resourcesId, String imagePath, String informContent, int informType);

    ApiResponse<JSONObject> canReportResource(Map<String, String> headers, String resourcesId);

    ApiResponse<ResourceGroupResult> getResourceGroup(int typeId, Map<String, String> headers);

    /**
     * Unlike searchResources, this search returns an ApiResponse and lets the caller choose
     * pageSize.
     */
    ApiResponse<ResourceSearchRespone> searchResourcesPage(int type, int current_page, String searchKey, int pageSize);

    /**
     * The payload is a string-to-string map; isMapPublisher is sent along with resourceId.
     */
    ApiResponse<Map<String,String>> downloadResource(long resourceId, boolean isMapPublisher, Map<String, String> headers);

    /**
     * Returns a single MapReflashResource unwrapped, not the list-style response of
     * getPayResources.
     */
    MapReflashResource getEditorRecommend(int typeId, int deviceType, Map<String, String> headers);

    /**
     * getPayResources and getExtPackageList share the size, current_page, typeId and headers
     * signature and the same response type.
     */
    MapReflashResourceRespones getPayResources(int size, int current_page, int typeId, Map<String, String> headers);

    MapReflashResourceRespones getExtPackageList(int size, int current_page, int typeId, Map<String, String> headers);

    ApiResponse<ExpResourceDetailResult> getExtPackageDetail(long resId);
}
