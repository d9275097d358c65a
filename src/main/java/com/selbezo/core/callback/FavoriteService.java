/*
 * Declares favorite calls: submit, cancel and check take a parameter map plus project, button,
 * action and status values and deliver the raw JSONObject, while the two list queries page by
 * pageId and report through ResponseCallback.
 */
package com.selbezo.core.callback;

import com.selbezo.core.callback.ResponseCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.result.FavoriteArticalResult;
import com.selbezo.model.result.FavoriteResResult;
import java.util.Map;
import org.json.JSONObject;

/**
 * 收藏的异步服务接口
 */
public interface FavoriteService {

    void submitFavorite(Map<String, ?> params, String projectId, long buttonId, String actionId, String status, String tagCode, ValueCallback2<JSONObject> callback);

    void cancelFavorite(Map<String, ?> params, String projectId, long buttonId, String actionId, String status, ValueCallback2<JSONObject> callback);

    void checkFavorite(Map<String, ?> params, String projectId, long buttonId, String actionId, String status, ValueCallback2<JSONObject> callback);

    /**
     * Uses ResponseCallback rather than ValueCallback2, so list results come through a different
     * callback type.
     */
    void queryFavoriteList(String tagCode, int pageId, String actionId, String status, long sessionId, ResponseCallback<FavoriteResResult> callback);

    void queryFavoriteArticles(String tagCode, int pageId, String actionId, long sessionId, ResponseCallback<FavoriteArticalResult> callback);
}
