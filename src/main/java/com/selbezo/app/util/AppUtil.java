/*
 * Static helpers for an Android app: a background sync of locally stored reviews against server
 * verify statuses, a refresh of the cached user info, comma-joined lists kept in SharedPreferences
 * (per-type search histories and the js_opened entry), script path and name building from a
 * download URL's extension, encoding of server-version lists, routing from a resource type code to
 * a screen, a form POST that returns the decrypted body, and a lazily created per-install ID.
 * Every helper that reads preferences through ToolUtils.getPreferences stops early when it yields
 * null, doing nothing or returning an empty list or null. The search-history helpers each repeat
 * the same mapping from type code to preference key, so a list saved under one code is read back
 * or cleared only under that same code.
 */
package com.selbezo.app.util;

import com.selbezo.netapi.http.HttpEngine;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.activity.headlines.HeadlinesProjectDetailActivity;
import com.duowan.groundhog.mctools.activity.map.MapResourceDownloadActivity;
import com.duowan.groundhog.mctools.activity.plug.SearchPluginListActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.seed.SeedDetailActivity;
import com.duowan.groundhog.mctools.activity.skin.SkinSearchListActivity;
import com.duowan.groundhog.mctools.activity.texture.TextureSearchListActivity;
import com.duowan.groundhog.mctools.activity.web.WebDirectionsActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.McServerVersion;
import com.selbezo.model.entity.ReviewStatusResult;
import com.selbezo.model.entity.loginentity.UserSimple;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.util.StringUtil;
import com.selbezo.util.XorCipher;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AppUtil {
    /**
     * Process-wide cache of the install ID, filled on the first getUniqueId call and only read or
     * written inside that synchronized method.
     */
    private static String uniqueId;
    public static String jsOpened = null;
    // 设备唯一ID key
    public static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    /**
     * Runs on the shared executor, so the database read and the network call stay off the caller's
     * thread; it returns at once and reports nothing back. All stored review IDs go out in one
     * comma-separated request, and each review's verify status is written back through the same
     * DAO.
     */
    public static void syncReviewStatus() {

        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final ReviewDao dao = new ReviewDao(MyApplication.getInstance());
                List<TBReview> reviews = dao.findAll();
                StringBuilder sb = new StringBuilder();
                // With nothing stored, no request is made.
                if (reviews == null || reviews.size() < 1) {
                    return;
                }
                for (TBReview review : reviews) {
                    sb.append(review.getId());
                    sb.append(",");
                }

                String reviewIds = sb.toString();
                if (reviewIds != null && reviewIds.length() > 0) {
                    // Strips the trailing comma left by the loop: IDs 3 and 7 build "3,7," and are
                    // sent as "3,7".
                    reviewIds = reviewIds.substring(0, reviewIds.length() - 1);
                    // Final reference that the anonymous callback captures and updates.
                    final List<TBReview> finalReviews = reviews;
                    ServiceRegistry.getAccountService().fetchReviewStatus(reviewIds, new ValueCallback2<ApiResponse<ReviewStatusResult>>() {

                        @Override
                        public void onSuccess2(ApiResponse<ReviewStatusResult> result) {
                            try {
                                if (result != null && result.isSuccess() && result.getResult() != null) {
                                    List<ReviewStatusResult.ReviewStatusItem> results = result.getResult().dataItems;
                                    // Every local review is updated, matched or not: a review
                                    // whose ID the server did not return gets verify -1. Any
                                    // exception in this loop, including one from the DAO, is
                                    // printed and stops the remaining updates.
                                    for (TBReview review : finalReviews) {
                                        boolean hasVerify = false;
                                        for (ReviewStatusResult.ReviewStatusItem item : results) {
                                            // Compares unboxed values, since == on two boxed
                                            // objects compares identity; a null ID on either side
                                            // counts as no match.
                                            if (review.getId() != null && item.id != null && review.getId().intValue() == item.id.intValue()) {
                                                hasVerify = true;
                                                review.verify = item.verify;
                                                break;
                                            }
                                        }
                                        if (!hasVerify) {
                                            review.verify = -1;
                                        }
                                        // One database write per stored review, made inside the
                                        // loop.
                                        dao.update(review);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                        }

                        @Override
                        public boolean isCancelled() {
                            return false;
                        }
                    });
                }

            }
        });

    }

    /**
     * Fetches the user summary asynchronously and replaces the application's cached user info only
     * when both the response and its inner user object are non-null; failures are ignored, so the
     * old info stays.
     */
    public static void refreshUserSimple(long userId) {
        ServiceRegistry.getAccountService().fetchUserSimple(userId, new ValueCallback2<UserSimple>() {

            @Override
            public void onSuccess2(UserSimple result) {
                if (result != null && null != result.getUserSimple()) {
                    MyApplication.getInstance().setUserInfo(result.getUserSimple());
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
    }

    /**
     * 清除指定类型的搜索历史
     * 
     * @param searchType
     */
    public static void clearSearchHistory(int searchType) {
        StringBuffer sb = new StringBuffer();
        String keyName = "";
        SharedPreferences sp = ToolUtils.getPreferences(Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        // A type code without a case keeps the initial keyName, so no history key is removed.
        switch (searchType) {
        case 1:
            keyName = "search_history_map";
            break;
        case 2:
            keyName = "search_history_skin";
            break;
        case 4:
            keyName = "search_history_texture";
            break;
        case 6:
            keyName = "search_history_plugin";
            break;
        case 110:
            keyName = "search_history_user";
            break;

        case 111:
            keyName = "search_history_post";
            break;
        case 112:
            keyName = "search_history_review";
            break;

        case 10086:
            keyName = "search_history_artical";
            break;

        default:
            break;
        }
        sp.edit().remove(keyName).apply();
    }

    /**
     * Joins the list with commas and stores it under the key chosen by type. A null list writes
     * nothing, and an empty list stores an empty string. Items are not escaped, so an item that
     * contains a comma comes back from getSearchHistory as separate entries.
     */
    public static void saveSearchHistory(ArrayList<String> searchStrs, int searchType) {
        StringBuffer sb = new StringBuffer();
        String keyName = "";
        if (searchStrs == null) {
            return;
        }
        for (String item : searchStrs) {
            sb.append(item).append(",");
        }

        if (sb.length() > 0) {
            // Drops the last comma: ["creeper", "castle"] becomes "creeper,castle".
            sb.deleteCharAt(sb.length() - 1);
        }

        SharedPreferences sp = ToolUtils.getPreferences(Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        // Same type-to-key mapping as clearSearchHistory and getSearchHistory; an unlisted type
        // writes under the initial keyName instead of any history key.
        switch (searchType) {
        case 1:
            keyName = "search_history_map";
            break;
        case 2:
            keyName = "search_history_skin";
            break;
        case 4:
            keyName = "search_history_texture";
            break;
        case 6:
            keyName = "search_history_plugin";
            break;
        case 110:
            keyName = "search_history_user";
            break;
        case 111:
            keyName = "search_history_post";
            break;
        case 112:
            keyName = "search_history_review";
            break;
        case 10086:
            keyName = "search_history_artical";
            break;

        default:
            break;
        }
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // new value, so an immediate getSearchHistory sees it.
        sp.edit().putString(keyName, sb.toString()).apply();
    }

    /**
     * Reverses saveSearchHistory by reading the comma-joined string for the type and splitting it.
     * Null preferences, a missing key or an unknown type all yield an empty, non-null list.
     */
    public static ArrayList<String> getSearchHistory(int searchType) {
        SharedPreferences sp = ToolUtils.getPreferences(Context.MODE_PRIVATE);
        String keyName;
        String result = null;
        ArrayList<String> resultList = new ArrayList<String>();
        if (sp == null) {
            return resultList;
        }
        switch (searchType) {
        case 1:
            keyName = "search_history_map";
            result = sp.getString(keyName, null);
            break;
        case 2:
            keyName = "search_history_skin";
            result = sp.getString(keyName, null);
            break;
        case 4:
            keyName = "search_history_texture";
            result = sp.getString(keyName, null);
            break;
        case 6:
            keyName = "search_history_plugin";
            result = sp.getString(keyName, null);
            break;
        case 110:
            keyName = "search_history_user";
            result = sp.getString(keyName, null);
            break;
        case 111:
            keyName = "search_history_post";
            result = sp.getString(keyName, null);
            break;
        case 112:
            keyName = "search_history_review";
            result = sp.getString(keyName, null);
            break;
        case 10086:
            keyName = "search_history_artical";
            result = sp.getString(keyName, null);
            break;

        default:
            break;
        }

        if (!StringUtil.isEmpty(result)) {
            // String.split drops trailing empty strings, so "a,b," yields [a, b], while an empty
            // item in the middle stays: "a,,b" yields three entries.
            String[] searchStrs = result.split(",");
            for (String item : searchStrs) {
                resultList.add(item);
            }
        }
        return resultList;
    }

    /**
     * Stores the list comma-joined under js_opened, the same key that saveJsOpened overwrites with
     * a single value and that getJsOpened returns unsplit. commit() writes synchronously, unlike
     * the apply() calls of the search-history helpers.
     */
    public static void saveJsOpenedList(ArrayList<String> searchStrs) {
        StringBuffer sb = new StringBuffer();
        if (searchStrs == null) {
            return;
        }
        for (String item : searchStrs) {
            sb.append(item).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        SharedPreferences sp = ToolUtils.getPreferences(Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        sp.edit().putString("js_opened", sb.toString()).commit();
    }

    /**
     * Overwrites js_opened with one value, replacing any list saved by saveJsOpenedList.
     */
    public static void saveJsOpened(String key) {
        SharedPreferences sp = ToolUtils.getPreferences(Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        sp.edit().putString("js_opened", key).commit();
    }

    public static void clearJsOpened() {
        SharedPreferences sp = ToolUtils.getPreferences(Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        sp.edit().remove("js_opened").apply();
    }

    /**
     * Returns null only when preferences are unavailable and the empty string when nothing is
     * stored, so callers must handle both.
     */
    public static String getJsOpened() {
        SharedPreferences sp = ToolUtils.getPreferences(Context.MODE_PRIVATE);
        String result = null;
        if (sp == null) {
            return null;
        }
        result = sp.getString("js_opened", "");
        return result;
    }

    /**
     * 生成脚本在sdcard上的存储路径
     * 
     * @param itemName
     *            资源id
     * @param downloadUrl 脚本下载地址，用于获取文件后缀
     * @return
     */
    public static String buildScriptPath(String itemName, String downloadUrl) {
        String path;
        String extensionName = "";
        if (itemName == null)
            return null;
        if (downloadUrl != null && downloadUrl.indexOf(".") > -1) {
            extensionName = downloadUrl.substring(downloadUrl.lastIndexOf("."), downloadUrl.length());
        }
        // Result is the external storage root, then /mctools/scripts/, then the name and
        // extension: item 42 with x.js gives root/mctools/scripts/42.js.
        path = Environment.getExternalStorageDirectory() + "/mctools/scripts" + File.separator + itemName + extensionName;
        return path;
    }

    /**
     * 用于生成下载的脚本名称
     * 
     * @param itemName
     * @return
     */
    public static String buildScriptName(String itemName, String downloadUrl) {
        // Same extension rule as buildScriptPath, so for the same inputs this is the last path
        // segment that buildScriptPath builds.
        if (itemName == null)
            return null;
        String extensionName = "";
        if (downloadUrl != null && downloadUrl.indexOf(".") > -1) {
            extensionName = downloadUrl.substring(downloadUrl.lastIndexOf("."), downloadUrl.length());
        }
        return itemName + extensionName;
    }
    
    /**
     * Returns an empty string when the Wi-Fi service or its connection info is missing; otherwise
     * it returns whatever WifiInfo reports.
     */
    public static String getWifiMacAddress(Context context)
    {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null)
        {
            return "";
        }
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null)
        {
            return "";
        }
        return info.getMacAddress();

    }

    /**
     * 将服务器列表版本转化为字符串
     * @param mcServerVersions
     * @return
     */
    public static String encodeServerVersions(List<McServerVersion> mcServerVersions)
    {
        if (mcServerVersions == null)
        {
            return null;
        }
        // Flattens each version into two comma-separated fields, ID then name, so [(1, "1.0"), (2,
        // "1.1")] gives "1,1.0,2,1.1"; decodeServerVersions relies on this pairing. A null list
        // gives null and an empty list an empty string.
        StringBuffer sb = new StringBuffer();
        for (McServerVersion mcServerVersion : mcServerVersions)
        {
            sb.append(mcServerVersion.getAttributeId()).append(",");
            sb.append(mcServerVersion.getAttributeName()).append(",");
        }
        String result=sb.toString();
        if (result.length()>0) {
            result=result.substring(0, result.length()-1);
        }

        return result;
    }

    /**
     * Inverse of encodeServerVersions: reads the fields two at a time as ID and name. Empty input
     * gives null; an odd field count, which one comma inside a name would cause, gives an empty
     * list rather than a partial one.
     */
    public static List<McServerVersion> decodeServerVersions(String versionStr)
    {
        if (StringUtil.isEmpty(versionStr))
            return null;
        List<McServerVersion> result = new ArrayList<McServerVersion>();
        String[] versions=versionStr.split(",");
        if (versions.length%2!=0) {
            return result;
        }
        for (int i=0;i < versions.length;i+=2)
        {
            McServerVersion mcServerVersion=new McServerVersion();
            // Integer.valueOf throws NumberFormatException when an ID field is not a number, and
            // nothing here catches it.
            mcServerVersion.setAttributeId(Integer.valueOf(versions[i]));
            mcServerVersion.setAttributeName(versions[i+1]);
            result.add(mcServerVersion);
        }
        return result;

    }

    /**
     * Opens the screen for a resource type code: 8 goes to the seed detail, 0 to an article web
     * page, 1, 2, 4 and 6 to the shared resource detail, 210 to a headlines project, and 110 to a
     * search list picked by baseType. Other codes do nothing. The detail ID goes out as a string
     * extra in every branch except 1, 2, 4 and 6, which pass the long to openDetail.
     */
    public static void startDetailActivity(Context context, int oriBaseType, int baseType, String title, long detailId) {
        if(oriBaseType == 8){
            Intent intent = new Intent(context, SeedDetailActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("detailId", detailId+"");
            intent.putExtra("baseType", oriBaseType);
            context.startActivity(intent);
            return;
        }
        switch (oriBaseType) {
        case 0://发现 -> web页面
        	Intent webIntent = new Intent(context, WebDirectionsActivity.class);
	        webIntent.putExtra("from", true);
			String url = WebDirectionsActivity.buildArticleUrl(detailId);
	        webIntent.putExtra("url", url);
	        webIntent.putExtra("objectId", String.valueOf(detailId));
	        context.startActivity(webIntent);
            return;
        case 1:
        case 2:
        case 4:
        case 6:
            ResourceDetailActivity.openDetail(context,oriBaseType,detailId);
            return;
        case 210:
            Intent intent = new Intent(context, HeadlinesProjectDetailActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("articleGroupId", detailId + "");
            context.startActivity(intent);
            return;
        case 110:
            Intent intent1 = null;
            // baseType is read only for code 110; the Server code, or any code not listed, leaves
            // intent1 null, so nothing starts and no stat is reported.
            if (baseType == McResourceBaseTypeEnums.Map.getCode()) {
                intent1 = new Intent(context, MapResourceDownloadActivity.class);
            } else if (baseType == McResourceBaseTypeEnums.Skin.getCode()) {
                intent1 = new Intent(context, SkinSearchListActivity.class);
            } else if (baseType == McResourceBaseTypeEnums.Script.getCode()) {
                intent1 = new Intent(context, SearchPluginListActivity.class);
            } else if (baseType == McResourceBaseTypeEnums.Server.getCode()) {
            } else if (baseType == McResourceBaseTypeEnums.Texture.getCode()) {
                intent1 = new Intent(context, TextureSearchListActivity.class);
            }
            if (intent1 != null) {
                intent1.putExtra("searchContent", "");
                intent1.putExtra("groupId", detailId + "");
                intent1.putExtra("title", title);
                intent1.putExtra("type", 2);
                context.startActivity(intent1);
                // The stat is reported only after a search list has actually been started.
                GameUtils.reportResourceStat(context, 1, detailId, oriBaseType, 1, null);
            }
            break;

        default:
            break;
        }

    }
    
    /**
     * 带上Cookie和accessToken向url发送POST请求,返回解码后的响应内容
     */
    public static String postRequest(Context context,String url) {

        // Performs the whole request synchronously on the calling thread.
        HttpPost post = new HttpPost(HttpEngine.localize(url));
        MyApplication app1 = (MyApplication) context.getApplicationContext();
        Map<String, String> headers = app1.getRequestHeaders();
        if (headers != null)
        {
            // Each header map entry becomes its own Cookie header of the form key=value, so an
            // entry sid mapped to abc adds "Cookie: sid=abc".
            Set set = headers.keySet();
            for (Iterator iter = set.iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                post.addHeader("Cookie", key + "=" + headers.get(key));
            }
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        MyApplication applicationContext = app1;
        // The access token goes into the form body, and only when the app holds one.
        String accessToken = applicationContext.getToken();
        if (accessToken != null)
        {
            params.add(new BasicNameValuePair("accessToken", accessToken));
        }
        params.add(new BasicNameValuePair("", String.valueOf(1)));
        try {
            // If encoding fails, the exception is printed and the post is sent without a body.
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HttpParams hparams = new BasicHttpParams();

        // The user ID is set as an Apache HttpClient execution parameter on the request, not as a
        // form field.
        hparams.setParameter("userId", applicationContext.getSsoUserId());
        post.setParams(hparams);
        // A new client on each call, so no connection pool or cookie store is shared between
        // calls.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = null;
        try {
            response = httpclient.execute(post);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A transport failure, any status other than 200, or a missing entity returns null.
        if (response != null && response.getStatusLine().getStatusCode() == 200) {

            HttpEntity entity = response.getEntity();

            if (entity != null) {

                String result = null;
                try {
                    // The body is decrypted with XorCipher only when it is non-empty; if reading
                    // the body throws, result stays null and null is returned.
                    result = EntityUtils.toString(entity);
                    if (result != null && !result.isEmpty()) {
                        result = XorCipher.decrypt(result, "");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

        }
        return null;
    }

    /**
     * 获取设备ID
     * @param context
     * @return
     */
    synchronized public static String getUniqueId(Context context)
    {
        if (uniqueId == null)
        {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueId = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueId == null)
            {
                uniqueId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueId);
                editor.commit();
            }
        }
        return uniqueId;
    }
    
    public static String getHistoryTypeName(int historyType)
    {
        if (historyType == 8)
        {
            return "";
        }
        switch (historyType)
        {
            case 1:
                return "";
            case 2:
                return "";
            case 4:
                return "";
            case 6:
                return "";
            default:
                return "";
        }
    }
}
