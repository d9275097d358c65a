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

    void queryFavoriteList(String tagCode, int pageId, String actionId, String status, long sessionId, ResponseCallback<FavoriteResResult> callback);

    void queryFavoriteArticles(String tagCode, int pageId, String actionId, long sessionId, ResponseCallback<FavoriteArticalResult> callback);

    // ---- 调用方使用的其他名字 ----
    default void addFavorite(Map<String,?> p0, String p1, long p2, String p3, String p4, String p5, ValueCallback2<JSONObject> p6) { submitFavorite(p0, p1, p2, p3, p4, p5, p6); }
    default void getFavoriteList(String p0, int p1, String p2, long p3, ResponseCallback<FavoriteArticalResult> p4) { queryFavoriteArticles(p0, p1, p2, p3, p4); }
    default void getFavorites(String p0, int p1, String p2, String p3, long p4, ResponseCallback<FavoriteResResult> p5) { queryFavoriteList(p0, p1, p2, p3, p4, p5); }
    default void queryFavorite(Map<String,?> p0, String p1, long p2, String p3, String p4, ValueCallback2<JSONObject> p5) { checkFavorite(p0, p1, p2, p3, p4, p5); }
    default void removeFavorite(Map<String,?> p0, String p1, long p2, String p3, String p4, ValueCallback2<JSONObject> p5) { cancelFavorite(p0, p1, p2, p3, p4, p5); }
}
