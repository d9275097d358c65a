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

    void deleteVideo(long videoId);

    void restoreVideo(long videoId);

    void getVideoGroups(int page, int size, long id, ValueCallback2<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>> callback);

    void getVideoGroupItems(long userId, int page, int size,long groupId, ValueCallback2<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>> callback);

    void getDanmaCollection(long id, int page, long groupId, ValueCallback2<DanmaCollectionResult> callback);

    void sendDanma(long cid, int time, int type, String msg,long postTime, ValueCallback2<DanmaSendResult> callback);

    Map<String, String> getCookies();

    // ---- 调用方使用的其他名字 ----
    default void loadDanmaList(long p0, int p1, long p2, ValueCallback2<DanmaCollectionResult> p3) { getDanmaCollection(p0, p1, p2, p3); }
    default void loadGlobalRecommendVideos(ValueCallback2<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> p0) { getVideoSimpleList(p0); }
    default void loadGroupVideos(long p0, int p1, int p2, long p3, ValueCallback2<VideoApiResultWrapper<ArrayList<VideoGroupItemInfo>>> p4) { getVideoGroupItems(p0, p1, p2, p3, p4); }
    default void loadVideoGroups(int p0, int p1, long p2, ValueCallback2<VideoApiResultWrapper<ArrayList<VideoGroupInfo>>> p3) { getVideoGroups(p0, p1, p2, p3); }
    default void loadVideoHeadlines(ValueCallback2<VideoHeadlineListResult> p0) { getVideoHeadlines(p0); }
    default void loadVideoList(long p0, int p1, int p2, long p3, ValueCallback2<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>> p4) { getVideoList(p0, p1, p2, p3, p4); }
    default void postDanma(long p0, int p1, int p2, String p3, long p4, ValueCallback2<DanmaSendResult> p5) { sendDanma(p0, p1, p2, p3, p4, p5); }
    default void loadVideoDetail(long p0, long p1, ValueCallback2<VideoApiResultWrapper<VideoDetail>> p2) { getVideoDetail(p0, p1, p2); }
}
