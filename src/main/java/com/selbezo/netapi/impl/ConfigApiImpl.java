/*
 * Loads remote configuration through the shared HttpEngine: the domain list, arbitrary config
 * URLs, version attributes, article sub-types, IP lookups and the help FAQ. The domain and IP
 * lookups use hard-coded full URLs and try a sequence of hosts, moving to the next only when the
 * previous fetch returned null; the other methods use relative paths. Raw-text results are wrapped
 * in a success ApiResponse and JSON results are parsed with Gson. Caught failures mostly become a
 * 502 response, but fetchDomainConfig returns null instead.
 */
package com.selbezo.netapi.impl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.model.entity.ArticalSubTypeItems;
import com.selbezo.model.entity.IpInfo;
import com.selbezo.model.entity.VersionItems;
import com.selbezo.netapi.ApiHostPatterns;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class ConfigApiImpl implements ApiHostPatterns {

	private HttpEngine client;

	public ConfigApiImpl() {
		client = HttpEngine.getInstance();
	}

	@Override
	public ApiResponse<String> fetchDomainConfig() {
		try {
			String json = client.getRawString(String.format("%s/%s/domain/ips_cache.html", "http://203.0.113.1:8021/api/m/mc", "v6", System.currentTimeMillis()), null, null);
			if (json == null) {
				json = client.getRawString(String.format("%s/%s/domain/ips_cache.html", "http://203.0.113.2:8021/api/m/mc", "v6", System.currentTimeMillis()), null, null);
			}
			if (json == null) {
				json = client.getRawString(String.format("%s/%s/domain/ips_cache.html", "http://203.0.113.3:8021/api/m/mc", "v6", System.currentTimeMillis()), null, null);
			}
			// If all three hosts return null, this still reports success, with a null result.
			ApiResponse<String> resp = new ApiResponse<String>(ApiResponse.sucessCode, null);
			resp.setResult(json);
			return resp;
		} catch (IOException e) {
			Log.e("ApiImpl", "getDomainconfig error: " + e);
		}
		// Reached only after an IOException, so callers get null here rather than a 502 response.
		return null;
	}

	@Override
	public ApiResponse<String> fetchConfig(String url) {
		try {
			Type type = new TypeToken<String>() {}.getType();
			// The body is returned unparsed as the result string.
			String json = client.get(url, (Map<String, String>) null);
			ApiResponse<String> res = new ApiResponse<String>(ApiResponse.sucessCode, null);
			res.setResult(json);
			return res;
		} catch (IOException e) {
			Log.e("ApiImpl", "getConfig error: " + e);
		}
		return new ApiResponse<String>(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<VersionItems> fetchVersionConfig(String os, String osVersion) {
		try {
			Type type = new TypeToken<ApiResponse<VersionItems>>() {}.getType();
			// os "android" and osVersion "10" give /mcattrs/getAttrs-android-10.html, the same
			// path shape fetchVersionAttrs builds.
			String json = client.get("/mcattrs/getAttrs-"+os+"-"+osVersion+".html", (Map<String, String>) null);
			// Gson parses the whole envelope, so both the status code and the payload come from
			// the server's JSON.
			return (ApiResponse<VersionItems>) new Gson().fromJson(json, type);
		} catch (IOException e) {
			Log.e("ApiImpl", "getVersionConfig error: " + e);
		}
		return new ApiResponse<VersionItems>(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<ArticalSubTypeItems> fetchArticleSubTypes(String type) {
		try {
			Type tp = new TypeToken<ApiResponse<ArticalSubTypeItems>>() {}.getType();
			String json = client.get("/article/"+type+"/subTypes", (Map<String, String>) null);
			return (ApiResponse<ArticalSubTypeItems>) new Gson().fromJson(json, tp);
		} catch (IOException e) {
			Log.e("ApiImpl", "getVersionConfig error: " + e);
		}
		return new ApiResponse<ArticalSubTypeItems>(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<VersionItems> fetchVersionAttrs(String type, String oldVer) {
		try {
			Type tp = new TypeToken<ApiResponse<VersionItems>>() {}.getType();
			String json = client.get("/mcattrs/getAttrs-"+type+"-"+oldVer+".html", (Map<String, String>) null);
			return (ApiResponse<VersionItems>) new Gson().fromJson(json, tp);
		} catch (IOException e) {
			Log.e("ApiImpl", "getVersionConfig error: " + e);
		}
		return new ApiResponse<VersionItems>(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<IpInfo> fetchIpInfo(String name) {
		try {
			Type type = new TypeToken<ApiResponse<IpInfo>>() {}.getType();
			// The t parameter carries the current time in milliseconds, so name "abc" gives
			// .../v6/ip/abc/query_cache.html?t=<millis> and each request URL differs. The hosts
			// are tried in order: the named base host first, then the three numbered ones, each
			// only if the previous returned null.
			ApiResponse<IpInfo> response = (ApiResponse<IpInfo>) client.getJson2(String.format("%s/%s/ip/%s/query_cache.html?t=%d", "http://base-api.example/api/m/mc", "v6", name, System.currentTimeMillis()), (Map<String, String>) null,
					type);
			if (response == null) {
				response = (ApiResponse<IpInfo>) client.getJson2(String.format("%s/%s/ip/%s/query_cache.html?t=%d", "http://203.0.113.1:8021/api/m/mc", "v6", name, System.currentTimeMillis()), (Map<String, String>) null, type);
			}
			if (response == null) {
				response = (ApiResponse<IpInfo>) client.getJson2(String.format("%s/%s/ip/%s/query_cache.html?t=%d", "http://203.0.113.2:8021/api/m/mc", "v6", name, System.currentTimeMillis()), (Map<String, String>) null, type);
			}
			if (response == null) {
				response = (ApiResponse<IpInfo>) client.getJson2(String.format("%s/%s/ip/%s/query_cache.html?t=%d", "http://203.0.113.3:8021/api/m/mc", "v6", name, System.currentTimeMillis()), (Map<String, String>) null, type);
			}
			// This can be null when every host returned null; the 502 response below is used only
			// when an exception is thrown.
			return response;
		} catch (Exception e) {
			Log.e("ApiImpl", "getIpMsg error: " + e);
		}
		return new ApiResponse<IpInfo>(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<String> fetchHelpConfig() {
		try {
			// Relative FAQ path; the body is wrapped unparsed, as in fetchConfig.
			String json = client.get("/common/customerService/faq_cache.html", (Map<String, String>) null);
			ApiResponse<String> res = new ApiResponse<String>(ApiResponse.sucessCode, null);
			res.setResult(json);
			return res;
		} catch (IOException e) {
			Log.e("ApiImpl", "getHelpConfig error: " + e);
		}
		return new ApiResponse<String>(502, "连接服务器失败");
	}
}
