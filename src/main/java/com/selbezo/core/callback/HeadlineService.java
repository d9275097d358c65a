/*
 * Declares headline article calls: lists by type with range and platform strings, lists by
 * attribute, project lists and details, recommended resources for a user, and keyword search, each
 * reporting through ValueCallback2.
 */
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

    /**
     * Takes two ints, page and index, and no key; fetchHeadlineProjects is the one that takes a
     * String key.
     */
    void fetchHeadlineProjectDetail(int page, int index, ValueCallback2<HeadlineProjectDetailResult> callback);

    void searchArticles(int page, int size, String keyWord, ValueCallback2<HeadlineItemsListEntity> callback);
}
