/*
 * Builds the paths for video, group, danmaku and user-info endpoints and sends them through the
 * shared HttpEngine, which parses each JSON reply into the ApiResponse type described by a Gson
 * TypeToken. Most methods fill named placeholders in a path template with their arguments, issue a
 * GET (sending danmaku uses a POST), and catch every exception to return a 502 ApiResponse with a
 * "failed to connect to server" message. Like and dislike instead fire a stat URL through
 * HttpClientHolder and return a fixed 200 response. The one piece of shared state is the static
 * recommendIndex, which advances on every getRecommendList call across all instances.
 */
package com.selbezo.netapi.impl;

import com.google.gson.reflect.TypeToken;
import com.selbezo.model.entity.video.DanmaCollectionResult;
import com.selbezo.model.entity.video.DanmaSendResult;
import com.selbezo.model.entity.video.VideoDetail;
import com.selbezo.model.entity.video.VideoGroupInfo;
import com.selbezo.model.entity.video.VideoGroupItemInfo;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.entity.video.VideoStatInfo;
import com.selbezo.model.entity.video.VideoUserInfo;
import com.selbezo.model.result.VideoApiResultWrapper;
import com.selbezo.model.result.VideoHeadlineListResult;
import com.selbezo.netapi.VideoNetApi;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.network.HttpClientHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频Api接口
 */
public class VideoApi implements VideoNetApi {

    /**
     * Singleton engine used by every request method except likeVideo and dislikeVideo, which go
     * through HttpClientHolder.
     */
    private HttpEngine httpClient = HttpEngine.getInstance();
    /**
     * Static, so all VideoApi instances share one counter; nothing in this class resets it, so
     * recommendation pages keep advancing for the life of the process.
     */
    private static int recommendIndex = 0;
    
    @Override
    public ApiResponse<VideoApiResultWrapper<VideoDetail>> getVideoDetail(long videoId,long videoGroupId) {
        try {
            // The anonymous TypeToken subclass keeps the full nested generic type at runtime, so
            // Gson can build the inner VideoApiResultWrapper<VideoDetail> rather than an untyped
            // map.
            Type type = new TypeToken<ApiResponse<VideoApiResultWrapper<VideoDetail>>>() {
            }.getType();

            String urlString = "/video/detailV2/static-{videoId}-{videoGroupId}.html";
            urlString = urlString.replace("{videoId}", String.valueOf(videoId));
            // A group id of -1 leaves the slot empty: videoId 123 gives
            // "/video/detailV2/static-123-.html", while group 7 gives "static-123-7.html".
            if (videoGroupId == -1) {
                urlString = urlString.replace("{videoGroupId}", "");
            } else {
                urlString = urlString.replace("{videoGroupId}", String.valueOf(videoGroupId));
            }
            
            // The unchecked cast matches the TypeToken built above; the two must change together
            // or callers get a wrongly typed result.
            return (ApiResponse<VideoApiResultWrapper<VideoDetail>>) httpClient.getJson(urlString, null, type);
        } catch (Exception e) {
            // Any exception, whether network or parsing, lands here, so callers never see a throw
            // and must check the response code instead.
            e.printStackTrace();
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<VideoApiResultWrapper<VideoStatInfo>> getVideoStat(long videoId) {
        try {
            Type type = new TypeToken<ApiResponse<VideoApiResultWrapper<VideoStatInfo>>>() {
            }.getType();

            // Only the video id goes into this path; stats are fetched apart from the static
            // detail page.
            String urlString = "/video/detail/stat-{videoId}.html";
            urlString = urlString.replace("{videoId}", String.valueOf(videoId));

            return (ApiResponse<VideoApiResultWrapper<VideoStatInfo>>) httpClient.getJson(urlString, null, type);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<VideoHeadlineListResult> getHeadlineList() {
        try {
            Type type = new TypeToken<ApiResponse<VideoHeadlineListResult>>() {
            }.getType();

            // Fixed path with no arguments, so every call asks for the same headline list.
            String urlString = "/video/recom/index_cache.html";
            return (ApiResponse<VideoHeadlineListResult>) httpClient.getJson(urlString, null, type);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> getRecommendList() {
        try {
            Type type = new TypeToken<ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>>>() {
            }.getType();

            String urlString = "/video/recom/global_{index}_cache.html";
            // Post-increment uses the current value, then advances it: the first call asks for
            // "global_0_cache.html", the next for "global_1_cache.html". The counter moves even if
            // the request then fails, so a failed page is skipped on the next call.
            urlString = urlString.replace("{index}", String.valueOf(recommendIndex++));

            return (ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>>) httpClient.getJson(urlString, null, type);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> getNewestVideos(long typeId, int pageIndex,
            int pageSize, long lastId) {
        try {
            Type type = new TypeToken<ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>>>() {
            }.getType();

            // With typeId 5, pageIndex 1, pageSize 20 and lastId 0 this becomes
            // "/video/newest/list-5-1-20-0_cache.html".
            String urlString = "/video/newest/list-{typeId}-{pageIndex}-{pageSize}-{lastId}_cache.html";
            urlString = urlString.replace("{typeId}", String.valueOf(typeId));
            urlString = urlString.replace("{pageIndex}", String.valueOf(pageIndex));
            urlString = urlString.replace("{pageSize}", String.valueOf(pageSize));
            urlString = urlString.replace("{lastId}", String.valueOf(lastId));

            return (ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>>) httpClient.getJson(urlString, null, type);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse likeVideo(long videoId) {
        // The query starts with "?" and is turned into a full URL by HttpEngine.toStatUrl; st=1
        // marks this call, and the millisecond timestamp makes each URL distinct.
        String urlString = "?st=1&ot=2&pt=100&oid=" + videoId + "&t=" + System.currentTimeMillis();
        // The result of the GET is discarded and there is no try block here, so the method reports
        // success whatever the server does, and an exception from the call reaches the caller.
        HttpClientHolder.get(null, HttpEngine.toStatUrl(urlString));
        return new ApiResponse<>(200, "Success");
    }
    
    @Override
    public ApiResponse dislikeVideo(long videoId) {
        // Same request as likeVideo except st=3.
        String urlString = "?st=3&ot=2&pt=100&oid=" + videoId + "&t=" + System.currentTimeMillis();
        HttpClientHolder.get(null, HttpEngine.toStatUrl(urlString));
        return new ApiResponse<>(200, "Success");
    }

    @Override
    public ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>> getGroupList(int pageIndex, int pageSize, long lastId) {
        try {
            Type type = new TypeToken<ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>>>() {
            }.getType();

            // Here the order is pageIndex then pageSize; getGroupItems puts them the other way
            // round.
            String urlString = "/video/group/list-{pageIndex}-{pageSize}-{lastId}_cache.html";
            urlString = urlString.replace("{pageIndex}", String.valueOf(pageIndex));
            urlString = urlString.replace("{pageSize}", String.valueOf(pageSize));
            urlString = urlString.replace("{lastId}", String.valueOf(lastId));

            return (ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>>) httpClient.getJson(urlString, null, type);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>> getGroupItems(long groupId, int pageIndex,
            int pageSize, long lastId) {
        try {
            Type type = new TypeToken<ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>>>() {
            }.getType();

            // pageSize comes before pageIndex in this path: groupId 9, pageIndex 2, pageSize 10,
            // lastId 0 gives "more-9-10-2-0_cache.html". Because replacement is by placeholder
            // name, the order of the replace calls below does not matter.
            String urlString = "/video/group/more-{groupId}-{pageSize}-{pageIndex}-{lastId}_cache.html";
            urlString = urlString.replace("{groupId}", String.valueOf(groupId));
            urlString = urlString.replace("{pageIndex}", String.valueOf(pageIndex));
            urlString = urlString.replace("{pageSize}", String.valueOf(pageSize));
            urlString = urlString.replace("{lastId}", String.valueOf(lastId));

            return (ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>>) httpClient.getJson(urlString, null, type);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<DanmaCollectionResult> getDanmaku(long videoId, int objectType, long showTime,
            Map<String, String> headers) {
        try {
            Type type = new TypeToken<ApiResponse<DanmaCollectionResult>>() {
            }.getType();

            String urlString = "/common/danmu/getDanmu-{videoId}-{objectType}-{showTime}.html";
            urlString = urlString.replace("{videoId}", String.valueOf(videoId));
            urlString = urlString.replace("{objectType}", String.valueOf(objectType));
            urlString = urlString.replace("{showTime}", String.valueOf(showTime));

            // Uses the getJson overload that also takes caller-supplied headers, passed through
            // unchanged.
            return (ApiResponse<DanmaCollectionResult>) httpClient.getJson(urlString, null, type, headers);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }

    @Override
    public ApiResponse<DanmaSendResult> sendDanmaku(long objectId, int objectType, int subjectType,
            String content, long showTime, Map<String, String> headers) {

        try {
            Type type = new TypeToken<ApiResponse<DanmaSendResult>>() {
            }.getType();

            String urlString = "/common/danmu/addDanmu";

            // Unlike the GET methods, the arguments travel as POST parameters instead of inside
            // the path.
            Map<String, String> params = new HashMap<>();
            params.put("objectId", String.valueOf(objectId));
            params.put("objectType", String.valueOf(objectType));
            params.put("subjectType", String.valueOf(subjectType));
            // String.valueOf on a null content yields the four-character text "null", which is
            // what would be posted.
            params.put("content", String.valueOf(content));
            params.put("showTime", String.valueOf(showTime));

            // The same TypeToken and cast pattern applies to the POST reply, along with the
            // caller's headers.
            return (ApiResponse<DanmaSendResult>)httpClient.postJson(urlString, params, type, headers);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse<>(502, "连接服务器失败");
        }

    }

    @Override
    public ApiResponse<VideoApiResultWrapper<VideoUserInfo>> getVideoUserInfo(long videoId,
            long authorId, Map<String, String> headers) {
        try {
            Type type = new TypeToken<ApiResponse<VideoApiResultWrapper<VideoUserInfo>>>() {
            }.getType();

            // videoId 100 and authorId 42 give "/video/detail/user-100-42.html".
            String urlString = "/video/detail/user-{videoId}-{authorId}.html";
            urlString = urlString.replace("{videoId}", String.valueOf(videoId));
            urlString = urlString.replace("{authorId}", String.valueOf(authorId));

            // Headers are forwarded as in getDanmaku; the other GET methods in this class send
            // none.
            return (ApiResponse<VideoApiResultWrapper<VideoUserInfo>>) httpClient.getJson(urlString, null, type, headers);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }
}
