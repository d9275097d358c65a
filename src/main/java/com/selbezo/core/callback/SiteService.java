package com.selbezo.core.callback;

import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ArticalSubTypeItems;
import com.selbezo.model.entity.IpInfo;
import com.selbezo.model.entity.VersionItems;
import com.selbezo.netapi.response.ApiResponse;

/**
 * 配置的异步服务接口
 */
public interface SiteService {

    void getServerStatus(ValueCallback2<ApiResponse<String>> callback);

    void getStringByKey(String key,ValueCallback2<String> callback);

    void getVersion(String product,String version,ValueCallback2<VersionItems> callback);

    void getArticleSubTypes(String type, ValueCallback2<ArticalSubTypeItems> callback);

    void getLatestVersion(String product, String version, ValueCallback2<VersionItems> callback);

    void getIpInfo(String ip, ValueCallback2<ApiResponse<IpInfo>> callback);

    void getServerList(ValueCallback2<ApiResponse<String>> callback);

    // ---- 调用方使用的其他名字 ----
    default void getConfig(String p0, ValueCallback2<String> p1) { getStringByKey(p0, p1); }
    default void loadSubTypes(String p0, ValueCallback2<ArticalSubTypeItems> p1) { getArticleSubTypes(p0, p1); }
    default void fetchVersionItems(String p0, String p1, ValueCallback2<VersionItems> p2) { getVersion(p0, p1, p2); }
    default void loadVersionItems(String p0, String p1, ValueCallback2<VersionItems> p2) { getVersion(p0, p1, p2); }
    default void requestVersionItems(String p0, String p1, ValueCallback2<VersionItems> p2) { getVersion(p0, p1, p2); }
    default void getHelpConfig(ValueCallback2<ApiResponse<String>> p0) { getServerList(p0); }
}
