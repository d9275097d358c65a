/*
 * Asynchronous requests for ad content. Each method takes paging, width or type numbers and
 * reports its result through an ApiCallback instead of returning it.
 */
package com.selbezo.core.callback;

import com.selbezo.core.callback.ApiCallback;
import com.selbezo.model.result.AdResult;
import com.selbezo.model.result.AppWallRelust;

/**
 * 广告的异步服务接口
 */
public interface AdApi {

    void loadAdPage(int pageSize, int width, ApiCallback<AdResult> callback);

    void loadAppWall(int pageSize, int width, int type, ApiCallback<AppWallRelust> callback);

    void loadAd(int width, ApiCallback<AdResult> callback);

    void loadAdDetail(int type, int lastId, ApiCallback<AdResult> callback);

    void loadAdSummary(int pageSize, int type, ApiCallback<AdResult> callback);
}
