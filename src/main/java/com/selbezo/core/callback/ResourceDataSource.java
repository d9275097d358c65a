/*
 * Declares resource calls: category and type lists by version, project lists and details, map
 * refresh listings by time range, condition and keyword searches, resource detail, reviews, JSON
 * fetches, groups, recommendations and a pre-download check. Except for getCookies, each call is
 * void and reports through ValueCallback2. Some results are wrapped in ApiResponse, and others
 * arrive as bare entities, JSONObject or String. Resource ids appear as int, long or String
 * depending on the call.
 */
package com.selbezo.core.callback;

import com.selbezo.core.callback.ValueCallback2;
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
 * 资源的异步服务接口
 */
public interface ResourceDataSource {

    Map<String, String> getCookies();

    void getResourceClassifyList(int versionId, ValueCallback2<McResourceClassifyList> callback);

    void getResourceProjectList(int type, int pager, ValueCallback2<McResourceProjectListGroup> callback);

    /**
     * startTime and endTime are Strings passed as given; getLatestMapReflashResources and
     * getMapReflashResourcesPage take only version and page.
     */
    void getMapReflashResources(int versionId, int pager, String startTime, String endTime, ValueCallback2<MapReflashResourceRespones> callback);

    /**
     * Every filter value here is a String, so numeric conditions must be formatted by the caller.
     */
    void getMapResourcesSortedByCondition(int versionId, String name, String value, String can_update, String subExpansion, int pager, ValueCallback2<MapResourceListItemRespone> callback);

    void searchMapResources(int header, String name, int pager, ValueCallback2<MapResourceListItemRespone> callback);

    void getResourceDetail(String id, ValueCallback2<ResourceDetailRespone> callback);

    void getResourceProjectDetail(int versionId, String groupId, int page, ValueCallback2<ApiResponse<McResourceProjectDetailEntity>> callback);

    void getResourceReviews(int resourcesId, int pager, int pageSize, ValueCallback2<ResourceReviewListEntity> callback);

    void getOwnResourceReviews(int resourcesId, int pager, int pageSize, ValueCallback2<ResourceReviewListEntity> callback);

    /**
     * resourcesId is a String here but an int in getResourceReviews; step is passed along with the
     * page.
     */
    void getResourceReviewPage(String resourcesId, int type, int pager, int step, ValueCallback2<ApiResponse<ResourceReviewListEntity>> callback);

    void getResourceAttributes(int versionId, String keyword, ValueCallback2<McResourceClassifyList> callback);

    void getResourceTypes(int versionId, ValueCallback2<McResourceClassifyList> callback);

    void getResourceTypeName(int versionId, ValueCallback2<String> callback);

    /**
     * openId, sign and an int timestamp are passed alongside the url.
     */
    void getJsonResource(String url, String openId, String sign, int timestamp, ValueCallback2<JSONObject> callback);

    void getJsonResourceDetail(String resourceId, ValueCallback2<JSONObject> callback);

    void getResourceGroups(int version,ValueCallback2<ApiResponse<ResourceGroupResult>> callback);

    void searchResources(int type, int pageIndex, String key,int pageSize,ValueCallback2<ResourceSearchRespone> callback);

    /**
     * isEmpty is passed as given; the answer is a String-to-String map wrapped in ApiResponse.
     */
    void preDownloadCheck(long id, boolean isEmpty,ValueCallback2<ApiResponse<Map<String,String>>> callback);

    void getRecommendedResources(int version, int page,ValueCallback2<MapReflashResource> callback);

    void getLatestMapReflashResources(int versionId, int pager, ValueCallback2<MapReflashResourceRespones> callback);

    void getMapReflashResourcesPage(int versionId, int pager, ValueCallback2<MapReflashResourceRespones> callback);

    void getExpResourceDetail(long id, ValueCallback2<ApiResponse<ExpResourceDetailResult>> callback);
}
