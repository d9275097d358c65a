package com.selbezo.core.callback;

import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.HeadlineItemsListEntity;
import com.selbezo.model.entity.HeadlineProjectDetailResult;
import com.selbezo.model.entity.HeadlineProjectResult;
import com.selbezo.model.entity.McResourceRecommendResult;

/**
 * 头条的异步服务接口
 */
public interface HeadlineService {

    void fetchHeadlineItems(int type, String range, String platform, ValueCallback2<HeadlineItemsListEntity> callback);

    void fetchRecommendResources(String userId, ValueCallback2<McResourceRecommendResult> callback);

    void fetchHeadlineItemsByAttribute(int type, String keyword, int attributeId, ValueCallback2<HeadlineItemsListEntity> callback);

    void fetchHeadlineProjects(int page, String key, ValueCallback2<HeadlineProjectResult> callback);

    void fetchHeadlineProjectDetail(int page, int index, ValueCallback2<HeadlineProjectDetailResult> callback);

    void searchArticles(int page, int size, String keyWord, ValueCallback2<HeadlineItemsListEntity> callback);

    // ---- 调用方使用的其他名字 ----
    default void getBannerRecommends(String p0, ValueCallback2<McResourceRecommendResult> p1) { fetchRecommendResources(p0, p1); }
    default void getHeadlines(int p0, String p1, String p2, ValueCallback2<HeadlineItemsListEntity> p3) { fetchHeadlineItems(p0, p1, p2, p3); }
    default void getHeadlines(int p0, String p1, int p2, ValueCallback2<HeadlineItemsListEntity> p3) { fetchHeadlineItemsByAttribute(p0, p1, p2, p3); }
    default void loadProjectDetail(int p0, int p1, ValueCallback2<HeadlineProjectDetailResult> p2) { fetchHeadlineProjectDetail(p0, p1, p2); }
    default void loadRecommendBanners(String p0, ValueCallback2<McResourceRecommendResult> p1) { fetchRecommendResources(p0, p1); }
    default void searchHeadlines(int p0, int p1, String p2, ValueCallback2<HeadlineItemsListEntity> p3) { searchArticles(p0, p1, p2, p3); }
}
