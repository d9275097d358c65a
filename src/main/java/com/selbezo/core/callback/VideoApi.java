/*
 * Declares video calls: video detail, uploader and statistics, headline and simple lists, group
 * listings, Danma collection and sending, plus deletion and restoration. Most results come as a
 * VideoApiResultWrapper around one entity or an ArrayList of entities, delivered through
 * ValueCallback2.
 */
package com.selbezo.core.callback;

import com.selbezo.core.callback.ValueCallback2;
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
import java.util.ArrayList;
import java.util.Map;

/**
 * 视频的异步服务接口
 */
public interface VideoApi {

    void getVideoDetail(long id, long user_id, ValueCallback2<VideoApiResultWrapper<VideoDetail>> callback);

    void getVideoUserInfo(long user_id, long videoId, ValueCallback2<VideoApiResultWrapper<VideoUserInfo>> callback);

    void getVideoStatInfo(long id, ValueCallback2<VideoApiResultWrapper<VideoStatInfo>> callback);

    void getVideoHeadlines(ValueCallback2<VideoHeadlineListResult> callback);

    void getVideoSimpleList(ValueCallback2<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> callback);

    void getVideoList(long id, int page, int size, long groupId, ValueCallback2<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> callback);

    /**
     * deleteVideo and restoreVideo take no callback, so the caller receives neither a result nor
     * an error from them.
     */
    void deleteVideo(long videoId);

    void restoreVideo(long videoId);

    void getVideoGroups(int page, int size, long id, ValueCallback2<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>> callback);

    void getVideoGroupItems(long userId, int page, int size,long groupId, ValueCallback2<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>> callback);

    void getDanmaCollection(long id, int page, long groupId, ValueCallback2<DanmaCollectionResult> callback);

    /**
     * time is an int while postTime is a long; cid, type and msg are passed as given.
     */
    void sendDanma(long cid, int time, int type, String msg,long postTime, ValueCallback2<DanmaSendResult> callback);

    /**
     * The only member that returns a value directly: the cookies as a String map.
     */
    Map<String, String> getCookies();
}
