/*
 * Declares blocking video calls. Most payloads are wrapped in VideoApiResultWrapper, so callers
 * read the value from its items field. getHeadlineList, the like and dislike calls and the danmaku
 * calls are the exceptions.
 */
package com.selbezo.netapi;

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
import com.selbezo.netapi.response.ApiResponse;
import java.util.ArrayList;
import java.util.Map;

/**
 * 视频接口
 */
public interface VideoNetApi {

    /**
     * Needs both videoId and videoGroupId.
     */
    ApiResponse<VideoApiResultWrapper<VideoDetail>> getVideoDetail(long videoId,long videoGroupId);

    ApiResponse<VideoApiResultWrapper<VideoStatInfo>> getVideoStat(long videoId);

    ApiResponse<VideoHeadlineListResult> getHeadlineList();

    /**
     * Recommendations take no arguments and return the list inside the wrapper.
     */
    ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> getRecommendList();

    /**
     * Paging takes pageIndex, pageSize and lastId together, as the group calls do.
     */
    ApiResponse<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> getNewestVideos(long typeId, int pageIndex, int pageSize, long lastId);

    /**
     * likeVideo and dislikeVideo return a raw ApiResponse with no payload type and take no
     * headers.
     */
    ApiResponse likeVideo(long videoId);

    ApiResponse dislikeVideo(long videoId);

    ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>> getGroupList(int pageIndex, int pageSize, long lastId);

    ApiResponse<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>> getGroupItems(long groupId, int pageIndex, int pageSize, long lastId);

    /**
     * The danmaku calls take headers and a showTime; sendDanmaku also needs subjectType and
     * content.
     */
    ApiResponse<DanmaCollectionResult> getDanmaku(long videoId, int objectType, long showTime, Map<String, String> headers);

    ApiResponse<DanmaSendResult> sendDanmaku(long objectId, int objectType, int subjectType, String content, long showTime, Map<String, String> headers);

    /**
     * authorId is sent with videoId, and the user info comes wrapped in VideoApiResultWrapper.
     */
    ApiResponse<VideoApiResultWrapper<VideoUserInfo>> getVideoUserInfo(long videoId, long authorId, Map<String, String> headers);
}
