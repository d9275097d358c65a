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

    void getMapReflashResources(int versionId, int pager, String startTime, String endTime, ValueCallback2<MapReflashResourceRespones> callback);

    void getMapResourcesSortedByCondition(int versionId, String name, String value, String can_update, String subExpansion, int pager, ValueCallback2<MapResourceListItemRespone> callback);

    void searchMapResources(int header, String name, int pager, ValueCallback2<MapResourceListItemRespone> callback);

    void getResourceDetail(String id, ValueCallback2<ResourceDetailRespone> callback);

    void getResourceProjectDetail(int versionId, String groupId, int page, ValueCallback2<ApiResponse<McResourceProjectDetailEntity>> callback);

    void getResourceReviews(int resourcesId, int pager, int pageSize, ValueCallback2<ResourceReviewListEntity> callback);

    void getOwnResourceReviews(int resourcesId, int pager, int pageSize, ValueCallback2<ResourceReviewListEntity> callback);

    void getResourceReviewPage(String resourcesId, int type, int pager, int step, ValueCallback2<ApiResponse<ResourceReviewListEntity>> callback);

    void getResourceAttributes(int versionId, String keyword, ValueCallback2<McResourceClassifyList> callback);

    void getResourceTypes(int versionId, ValueCallback2<McResourceClassifyList> callback);

    void getResourceTypeName(int versionId, ValueCallback2<String> callback);

    void getJsonResource(String url, String openId, String sign, int timestamp, ValueCallback2<JSONObject> callback);

    void getJsonResourceDetail(String resourceId, ValueCallback2<JSONObject> callback);

    void getResourceGroups(int version,ValueCallback2<ApiResponse<ResourceGroupResult>> callback);

    void searchResources(int type, int pageIndex, String key,int pageSize,ValueCallback2<ResourceSearchRespone> callback);

    void preDownloadCheck(long id, boolean isEmpty,ValueCallback2<ApiResponse<Map<String,String>>> callback);

    void getRecommendedResources(int version, int page,ValueCallback2<MapReflashResource> callback);

    void getLatestMapReflashResources(int versionId, int pager, ValueCallback2<MapReflashResourceRespones> callback);

    void getMapReflashResourcesPage(int versionId, int pager, ValueCallback2<MapReflashResourceRespones> callback);

    void getExpResourceDetail(long id, ValueCallback2<ApiResponse<ExpResourceDetailResult>> callback);

    // ---- 调用方使用的其他名字 ----
    default void checkReportable(String p0, ValueCallback2<JSONObject> p1) { getJsonResourceDetail(p0, p1); }
    default void fetchHotWords(int p0, ValueCallback2<String> p1) { getResourceTypeName(p0, p1); }
    default void getExpandPackDetail(long p0, ValueCallback2<ApiResponse<ExpResourceDetailResult>> p1) { getExpResourceDetail(p0, p1); }
    default void getHotKeywords(int p0, ValueCallback2<String> p1) { getResourceTypeName(p0, p1); }
    default void getHotSearchKeywords(int p0, ValueCallback2<String> p1) { getResourceTypeName(p0, p1); }
    default void getProjectDetail(int p0, String p1, int p2, ValueCallback2<ApiResponse<McResourceProjectDetailEntity>> p3) { getResourceProjectDetail(p0, p1, p2, p3); }
    default void getRecommendResources(int p0, int p1, ValueCallback2<MapReflashResource> p2) { getRecommendedResources(p0, p1, p2); }
    default void getResourceList(int p0, String p1, String p2, String p3, String p4, int p5, ValueCallback2<MapResourceListItemRespone> p6) { getMapResourcesSortedByCondition(p0, p1, p2, p3, p4, p5, p6); }
    default void getResourceList(int p0, int p1, String p2, String p3, ValueCallback2<MapReflashResourceRespones> p4) { getMapReflashResources(p0, p1, p2, p3, p4); }
    default void loadFilteredResources(int p0, int p1, String p2, String p3, ValueCallback2<MapReflashResourceRespones> p4) { getMapReflashResources(p0, p1, p2, p3, p4); }
    default void loadGroupResources(int p0, String p1, int p2, ValueCallback2<ApiResponse<McResourceProjectDetailEntity>> p3) { getResourceProjectDetail(p0, p1, p2, p3); }
    default void loadRecommendResources(int p0, int p1, ValueCallback2<MapReflashResource> p2) { getRecommendedResources(p0, p1, p2); }
    default void loadResourceDetail(String p0, ValueCallback2<ResourceDetailRespone> p1) { getResourceDetail(p0, p1); }
    default void loadResourceGroup(int p0, ValueCallback2<ApiResponse<ResourceGroupResult>> p1) { getResourceGroups(p0, p1); }
    default void loadResourceList(int p0, String p1, String p2, String p3, String p4, int p5, ValueCallback2<MapResourceListItemRespone> p6) { getMapResourcesSortedByCondition(p0, p1, p2, p3, p4, p5, p6); }
    default void loadResourceList(int p0, int p1, String p2, String p3, ValueCallback2<MapReflashResourceRespones> p4) { getMapReflashResources(p0, p1, p2, p3, p4); }
    default void loadResourcePage(int p0, int p1, String p2, String p3, ValueCallback2<MapReflashResourceRespones> p4) { getMapReflashResources(p0, p1, p2, p3, p4); }
    default void loadTopRecommend(int p0, int p1, ValueCallback2<MapReflashResource> p2) { getRecommendedResources(p0, p1, p2); }
    default void reportResource(String p0, String p1, String p2, int p3, ValueCallback2<JSONObject> p4) { getJsonResource(p0, p1, p2, p3, p4); }
    default void searchResourceReviews(String p0, int p1, int p2, int p3, ValueCallback2<ApiResponse<ResourceReviewListEntity>> p4) { getResourceReviewPage(p0, p1, p2, p3, p4); }
    default void getHotReviews(int p0, int p1, int p2, ValueCallback2<ResourceReviewListEntity> p3) { getOwnResourceReviews(p0, p1, p2, p3); }
    default void getLatestReviews(int p0, int p1, int p2, ValueCallback2<ResourceReviewListEntity> p3) { getResourceReviews(p0, p1, p2, p3); }
    default void getExtensionResources(int p0, int p1, ValueCallback2<MapReflashResourceRespones> p2) { getMapReflashResourcesPage(p0, p1, p2); }
    default void loadExpansionPage(int p0, int p1, ValueCallback2<MapReflashResourceRespones> p2) { getMapReflashResourcesPage(p0, p1, p2); }
    default void loadExtensionList(int p0, int p1, ValueCallback2<MapReflashResourceRespones> p2) { getMapReflashResourcesPage(p0, p1, p2); }
    default void loadExtensionPackResources(int p0, int p1, ValueCallback2<MapReflashResourceRespones> p2) { getMapReflashResourcesPage(p0, p1, p2); }
    default void getRecommendTabResources(int p0, int p1, ValueCallback2<MapReflashResource> p2) { getRecommendedResources(p0, p1, p2); }
    default void loadRecommendList(int p0, int p1, ValueCallback2<MapReflashResource> p2) { getRecommendedResources(p0, p1, p2); }
    default void loadRecommendPage(int p0, int p1, ValueCallback2<MapReflashResource> p2) { getRecommendedResources(p0, p1, p2); }
    default void loadRecommendTabResources(int p0, int p1, ValueCallback2<MapReflashResource> p2) { getRecommendedResources(p0, p1, p2); }
}
