/*
 * Declares blocking configuration calls that return an ApiResponse directly instead of using
 * callbacks.
 */
package com.selbezo.netapi;

import com.selbezo.model.entity.ArticalSubTypeItems;
import com.selbezo.model.entity.IpInfo;
import com.selbezo.model.entity.VersionItems;
import com.selbezo.netapi.response.ApiResponse;

/**
 * 配置接口
 */
public interface ApiHostPatterns {

    /**
     * 走base域名的接口路径(正则前缀), HttpEngine.toApiUrl 使用
     */
    String[] patterns = new String[0];

    /**
     * Domain and general config come back as raw String payloads for the caller to parse.
     */
    ApiResponse<String> fetchDomainConfig();

    ApiResponse<String> fetchConfig(String url);

    /**
     * os and osVersion are sent together; fetchVersionAttrs reuses VersionItems, keyed by type and
     * oldVer.
     */
    ApiResponse<VersionItems> fetchVersionConfig(String os, String osVersion);

    ApiResponse<ArticalSubTypeItems> fetchArticleSubTypes(String type);

    ApiResponse<VersionItems> fetchVersionAttrs(String type, String oldVer);

    /**
     * name is the only argument sent for the IP lookup.
     */
    ApiResponse<IpInfo> fetchIpInfo(String name);

    ApiResponse<String> fetchHelpConfig();
}
