/*
 * Declares site configuration calls: server status and server list, a string by key, version
 * checks per product and version, article subtypes and IP lookup, each reporting through
 * ValueCallback2.
 */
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

    /**
     * getVersion and getLatestVersion take the same product and version strings and both deliver
     * VersionItems.
     */
    void getVersion(String product,String version,ValueCallback2<VersionItems> callback);

    void getArticleSubTypes(String type, ValueCallback2<ArticalSubTypeItems> callback);

    void getLatestVersion(String product, String version, ValueCallback2<VersionItems> callback);

    void getIpInfo(String ip, ValueCallback2<ApiResponse<IpInfo>> callback);

    void getServerList(ValueCallback2<ApiResponse<String>> callback);
}
