/*
 * Implements the resource-browsing calls of ApiService by building server paths from the
 * arguments. Each path is passed to the shared HttpEngine singleton together with a Gson TypeToken
 * describing the expected reply. Most methods are GET requests through getJson, some with the
 * caller's headers. reportResource and canReportResource post through postJson, and
 * getHotSearchKeywords reads the raw body with get. On failure some methods return an ApiResponse
 * with code 502 and a fixed message while others return null, so callers must handle both; several
 * replies are read straight into their own types rather than an ApiResponse.
 */
package com.selbezo.netapi.impl;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.selbezo.model.entity.ExpResourceDetailResult;
import com.selbezo.model.entity.MapReflashResource;
import com.selbezo.model.entity.MapReflashResourceRespones;
import com.selbezo.model.entity.MapResourceListItemRespone;
import com.selbezo.model.entity.McResourceClassifyList;
import com.selbezo.model.entity.McResourceProjectDetailEntity;
import com.selbezo.model.entity.McResourceProjectListGroup;
import com.selbezo.model.entity.ResourceDetailRespone;
import com.selbezo.model.entity.ResourceDetailResult;
import com.selbezo.model.entity.ResourceSearchRespone;
import com.selbezo.model.entity.resource.ResourceGroupResult;
import com.selbezo.model.entity.resource.ResourceReviewListEntity;
import com.selbezo.model.enums.McResourceDeviceTypeEnums;
import com.selbezo.netapi.ApiService;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.StringUtil;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class ResourcesApiImpl implements ApiService {

    private HttpEngine client;

    public ResourcesApiImpl() {
        client = HttpEngine.getInstance();
    }

    /**
     * 资源标签分类列表
     */
    @Override
    public ApiResponse<McResourceClassifyList> getResourceTypes(int type) {
        Type typeOfT = new TypeToken<ApiResponse<McResourceClassifyList>>(){}.getType();

        try {
            // The device segment comes from the android entry of McResourceDeviceTypeEnums, so
            // these type requests always carry that device code.
            String url = "/mctypes/getTypes-"+ McResourceDeviceTypeEnums.android.getCode() +"-"+type+".html";
            // This getJson overload is called without headers.
            return client.getJson(url,null,typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ApiResponse(502, "连接服务器失败");
    }

    /**
     * 资源专题列表
     * */
    @Override
    public ApiResponse<McResourceProjectListGroup> getResourceGroupList(int type, int current_page) {
        Type typeOfT = new TypeToken<ApiResponse<McResourceProjectListGroup>>(){}.getType();
        try {
            // e.g. type=1, current_page=2 gives /resGroup/list-<android code>-1-2.html.
            String url = "/resGroup/list-"+ McResourceDeviceTypeEnums.android.getCode() +"-"+type+"-"+current_page+".html";
            return client.getJson(url, null, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ApiResponse(502, "连接服务器失败");
    }

    @Override
    public MapReflashResourceRespones getRecommendByTime(int firstAt, int type, String id, String baseTime) {
        // The reply is read directly as MapReflashResourceRespones rather than as an ApiResponse,
        // so failure is signalled by null.
        Type typeOfT = new TypeToken<MapReflashResourceRespones>(){}.getType();
        try {
            String url = "";
            // An empty baseTime or "0" leaves its segment blank; e.g. type=1, id="5", firstAt=0
            // gives /1/getMcResRecommendByTimeV2-5--0-20.html, while baseTime="900" gives
            // /1/getMcResRecommendByTimeV2-5-900-0-20.html.
            if(StringUtil.isEmpty(baseTime) || baseTime.equals("0")){
                url = "/" + type + "/getMcResRecommendByTimeV2-" + id +"--" + firstAt + "-20.html";
            }else {
                url = "/" + type + "/getMcResRecommendByTimeV2-" + id + "-" + baseTime + "-" + firstAt + "-20.html";
            }
            return client.getJson(url,null,typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public MapResourceListItemRespone getSortedResources(int type, String id, String kw, String sort, String disorder, int current_page) {
        Type typeOfT = new TypeToken<MapResourceListItemRespone>(){}.getType();

        try {
            // A null id or kw becomes an empty segment, which keeps the hyphen positions fixed; kw
            // is inserted without URL encoding.
            String url = "/"+type+"/getMcResSortedByConditionV2-"+(id==null?"":id)+"-"+(kw==null ? "" : kw)+"-20-"+current_page;
            // sort is appended only when present, with _disorder added when disorder is also
            // present; e.g. type=1, id=null, kw="a", current_page=2, sort="hot", disorder="desc"
            // gives /1/getMcResSortedByConditionV2--a-20-2-hot_desc.html.
            if(!StringUtil.isEmpty(sort)){
                if(StringUtil.isEmpty(disorder)){
                    url = url + "-" + sort ;
                }else{
                    url = url + "-" + sort + "_" + disorder ;
                }
            }
            // The .html suffix has to come after the optional sort segment, so it is added last.
            url=url + ".html";
            return client.getJson(url, null, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public MapResourceListItemRespone searchResources(int type, String searchKey, int current_page) {
        Type typeOfT = new TypeToken<MapResourceListItemRespone>(){}.getType();
        try {
            // Only the search key is URL-encoded, as UTF-8; on any exception the method returns
            // null from inside the catch.
            String url = "/search-" + type + "---" + current_page + ".html?searchKey=" + URLEncoder.encode(searchKey, "UTF-8");
            return client.getJson(url, null, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ResourceDetailRespone getResourceDetail(String resId) {
        // The reply is parsed as the ResourceDetailResult wrapper and unwrapped with getResult, so
        // the caller receives the inner ResourceDetailRespone.
        Type typeOfT = new TypeToken<ResourceDetailResult>(){}.getType();

        try {
            // The millisecond timestamp makes each request URL distinct.
            String url = "/resourcesV3/"+resId+".html?t="+System.currentTimeMillis();
            return ((ResourceDetailResult)client.getJson(url, null, typeOfT)).getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public ApiResponse<McResourceProjectDetailEntity> getResourceGroupDetail(int type, String id, int current_page) {
        Type typeOfT = new TypeToken<ApiResponse<McResourceProjectDetailEntity>>(){}.getType();
        try {
            // The id is a path directory here; e.g. id="8", type=1, current_page=3 gives
            // /resGroup/8/list-1-3-20.html. Failure returns null rather than a 502 response.
            String url = "/resGroup/" + id + "/list-" + type + "-" + current_page + "-20.html";
            return client.getJson(url, null, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ApiResponse<ResourceReviewListEntity> getLatestReviews(Map<String, String> headers, int typeId, int deviceType, int current_page) {
        Type typeOfT = new TypeToken<ApiResponse<ResourceReviewListEntity>>(){}.getType();
        try {
            // e.g. typeId=4, deviceType=1, current_page=1 gives
            // /contribute/assist/4/latestList-1-1.html.
            String url = String.format("/contribute/assist/%d/latestList-%d-%d.html"
                , typeId, deviceType, current_page);
            return client.getJson(url, null, typeOfT, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ApiResponse<ResourceReviewListEntity> getHotReviews(Map<String, String> headers, int typeId, int deviceType, int current_page) {
        Type typeOfT = new TypeToken<ApiResponse<ResourceReviewListEntity>>(){}.getType();
        try {
            // Same shape as getLatestReviews, with hotList in place of latestList.
            String url = String.format("/contribute/assist/%d/hotList-%d-%d.html"
                , typeId,deviceType, current_page);
            return client.getJson(url, null, typeOfT, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ApiResponse<ResourceReviewListEntity> searchReviews(Map<String, String> headers, String searchKey, int typeId, int deviceType, int current_page) {
        Type typeOfT = new TypeToken<ApiResponse<ResourceReviewListEntity>>(){}.getType();
        try {
            // The search key is encoded through StringUtil.urlEncode, while the numeric arguments
            // sit in the path.
            String url = String.format(
                "/contribute/assist/search-%d-%d-%d.html?searchKey=%s"
                , typeId, deviceType, current_page, StringUtil.urlEncode(searchKey));
            return client.getJson(url, null, typeOfT, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 下载过滤属性
     */
    @Override
    public ApiResponse<McResourceClassifyList> getResourceAttrs(int typeId, String typeName) {
        Type typeOfT = new TypeToken<ApiResponse<McResourceClassifyList>>() {
        }.getType();

        try {
            // typeName is placed in the path as given, without encoding.
            String url = "/mcattrs/getAttrsInfo-"+ typeId + "-"+typeName+".html";
            return client.getJson(url, null, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return new ApiResponse(502, "连接服务器失败");
    }

    /**
     * 仅获取资源类型
     */
    @Override
    public ApiResponse<McResourceClassifyList> getResourceTypesOnly(int type) {
        Type typeOfT = new TypeToken<ApiResponse<McResourceClassifyList>>() {
        }.getType();

        try {
            // Uses the same android device code as getResourceTypes, against the getTypesOnly
            // path.
            String url = "/mctypes/getTypesOnly-"+ McResourceDeviceTypeEnums.android.getCode() +"-" + type+".html";
            return client.getJson(url, null, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ApiResponse(502, "连接服务器失败");
    }

    /**
     * 获取热门搜索词
     */
    @Override
    public ApiResponse<String> getHotSearchKeywords(int typeId) {
        Type typeOfT = new TypeToken<ApiResponse<String>>() {
        }.getType();

        try {
            String url = String.format("/hot_search_keyword/list/%d/list_cache.html", typeId);
            // The body is fetched as raw text instead of being deserialized, then wrapped by hand
            // in a success response whose result is that text; the caller must parse it.
            String json = client.get(url, (Map<String, String>)null);
            ApiResponse<String> resp = new ApiResponse(ApiResponse.sucessCode, null);
            resp.setResult(json);
            return resp;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ApiResponse(502, "连接服务器失败");
    }

    @Override
    public ApiResponse<JSONObject> reportResource(Map<String, String> headers, String resourcesId, String imagePath, String informContent, int informType) {
        Type typeOfT = new TypeToken<ApiResponse<JSONObject>>() {
        }.getType();

        try {
            // Apart from informContent, query values are appended without encoding, so the path
            // must not contain '&', '=' or spaces that the server would misread.
            String url = "/resources/inform" +
                    "?resourcesId=" + resourcesId +
                    "&imagePath=" + imagePath +
                    "&informContent=" + URLEncoder.encode(informContent, "UTF-8") +
                    "&informType=" + informType;
            // Every report field is in the URL's query string; the second postJson argument is
            // null.
            return client.postJson(url, null, typeOfT, headers);
        } catch (Exception e) {
            Log.e("ResourcesApiImpl", "resourceReport error: " + e);
        }
        return new ApiResponse(502, "连接服务器失败");
    }

    @Override
    public ApiResponse<JSONObject> canReportResource(Map<String, String> headers, String resourcesId) {
        Type typeOfT = new TypeToken<ApiResponse<JSONObject>>() {
        }.getType();

        try {
            // resourcesId is appended without encoding.
            String url = "/resources/canInform" +
                    "?resourcesId=" + resourcesId;
            return client.postJson(url, null, typeOfT, headers);
        } catch (Exception e) {
            Log.e("ResourcesApiImpl", "canResourceReport error: " + e);
        }
        return new ApiResponse(502, "连接服务器失败");
    }

    @Override
    public ApiResponse<ResourceGroupResult> getResourceGroup(int typeId, Map<String, String> headers){
        Type typeOfT = new TypeToken<ApiResponse<ResourceGroupResult>>() {
        }.getType();

        try {
            // Only typeId varies; the trailing 20 is fixed in the path.
            String url = String.format("/perw/info/list-%d-20.html", typeId);
            return client.getJson(url, null, typeOfT, headers);
        } catch (Exception e) {
            Log.e("ResourcesApiImpl", "getResourceGroup error: " + e);
        }
        return new ApiResponse(502, "连接服务器失败");
    }

    @Override
    public ApiResponse<ResourceSearchRespone> searchResourcesPage(int type, int current_page, String searchKey, int pageSize){
        Type typeOfT = new TypeToken<ApiResponse<ResourceSearchRespone>>() {
        }.getType();
        try {
            // The path order is type, pageSize, then current_page, which differs from the
            // parameter order; e.g. type=1, current_page=3, pageSize=20, searchKey="a b" gives
            // /searches-1---20-3.html?searchKey=a+b.
            String url = String.format("/searches-%d---%d-%d.html?searchKey=%s",
                    type, pageSize, current_page, URLEncoder.encode(searchKey, "UTF-8"));
            return client.getJson(url, null, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ApiResponse<Map<String,String>> downloadResource(long resourceId, boolean isMapPublisher, Map<String, String> headers){
        Type typeOfT = new TypeToken<ApiResponse<Map<String,String>>>() {
        }.getType();
        try {
            // The long id is formatted with %s and the flag becomes 1 or 0; e.g. resourceId=42,
            // isMapPublisher=true gives /userDl/download/42-1.html.
            String url = String.format("/userDl/download/%s-%d.html",
                    resourceId,isMapPublisher?1:0);
            return client.getJson(url, null, typeOfT, headers);
        } catch (Exception e) {
            Log.e("ResourcesApiImpl", "getResourceGroup error: " + e);
        }
        return new ApiResponse(502, "连接服务器失败");
    }

    @Override
    public MapReflashResource getEditorRecommend(int typeId, int deviceType, Map<String, String> headers) {
        // The reply is read directly as MapReflashResource, and failure returns null.
        Type typeOfT = new TypeToken<MapReflashResource>() {
        }.getType();
        try {
            String url = String.format("/%d/getMcResRecommendByEditorV2-%d-20.html",
                typeId, deviceType);
            return client.getJson(url, null, typeOfT, headers);
        } catch (Exception e) {
            Log.e("ResourcesApiImpl", "getResourceRecommendV2 error: " + e);
        }
        return null;
    }

    @Override
    public MapReflashResourceRespones getPayResources(int size, int current_page, int typeId, Map<String, String> headers) {
        Type typeOfT = new TypeToken<MapReflashResourceRespones>(){}.getType();
        try {
            // The path order is typeId, current_page, size, not the parameter order; e.g. size=20,
            // current_page=1, typeId=3 gives /getMcRes4Pay-3-1-20.html.
            String url = String.format("/getMcRes4Pay-%d-%d-%d.html", typeId, current_page, size);
            return client.getJson(url, null, typeOfT, headers);
        } catch (Exception e) {
            Log.e("ResourcesApiImpl", "getMcRes4Pay error: " + e);
        }
        return null;
    }

    @Override
    public MapReflashResourceRespones getExtPackageList(int size, int current_page, int typeId, Map<String, String> headers) {
        Type typeOfT = new TypeToken<MapReflashResourceRespones>(){}.getType();
        try {
            // Uses the same path argument order as getPayResources.
            String url = String.format("/getMcExtPkgList-%d-%d-%d.html", typeId
                    , current_page, size);
            return client.getJson(url, null, typeOfT, headers);
        } catch (Exception e) {
            Log.e("ResourcesApiImpl", "getMcExtPkgList error: " + e);
        }
        return null;
    }

    @Override
    public ApiResponse<ExpResourceDetailResult> getExtPackageDetail(long resId) {
        Type typeOfT = new TypeToken<ApiResponse<ExpResourceDetailResult>>() {}.getType();
        try {
            // %d accepts the long resId; no headers are sent and failure returns null.
            String url = String.format("/getMcExtPkgDetail/%d.html", resId);
            return client.getJson(url, null, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
