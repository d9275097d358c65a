/*
 * Loads one page of a video feed in the background and appends its videos to a list owned by the
 * caller. The FeedSource picks the request: a game feed by sort, a custom feed by the id of a
 * FeedInfoModel, the account feed, or a given user's feed, each with the optional filter. On the
 * UI thread the listener receives the task, the next page key and the feed total, or a failure
 * status.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.request.GameFeedApi;
import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.api.VideoFeedApi;
import com.norratia.android.server.model.field.FeedSort;
import com.norratia.android.server.model.sdk.FeedInfoModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoFeedModel;
import com.norratia.android.server.model.sdk.VideoModel;

import java.util.List;

public final class VideoFeedTask extends AsyncTask {
    private List<VideoModel> videos;
    private VideoFeedListener listener;
    private FeedSource source = FeedSource.GAME;

    /**
     * Public, unlike the other settings. doInBackground reads it when choosing the request, and
     * for GAME the value CUSTOM switches to the feed given by feedInfo.
     */
    public FeedSort sort = FeedSort.RECENT;
    private FeedInfoModel feedInfo = null;
    private String filter = null;
    /**
     * Used only by the USER source.
     */
    private String userId;

    public static enum FeedSource {
        GAME, ACCOUNT, USER;
    }

    public static abstract interface VideoFeedListener {
        public abstract void onVideoFeedSuccess(VideoFeedTask task, String nextPage, int total);

        public abstract void onVideoFeedFailure(VideoFeedTask task, StatusModel status);
    }

    public VideoFeedTask(List<VideoModel> videos, VideoFeedListener listener, FeedSource source, String userId, FeedSort sort, FeedInfoModel feedInfo, String filter) {
        this.videos = videos;
        this.listener = listener;
        this.source = source;
        this.userId = userId;
        this.sort = sort;
        this.feedInfo = feedInfo;
        this.filter = filter;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        GenericResponseModel<VideoFeedModel> model = null;
        // A null source throws a NullPointerException on this switch.
        switch (source) {
        case GAME:
            if (sort != FeedSort.CUSTOM) {
                model = GameFeedApi.fetchGameFeed(sort, filter);
            }
            else if (feedInfo != null) {
                model = VideoFeedApi.fetchVideoFeed(feedInfo.id, filter);
            }
            break;
        case ACCOUNT:
            model = VideoApi.fetchAccountFeed(sort, filter);
            break;
        case USER:
            model = VideoApi.fetchUserFeed(userId, sort, filter);
            break;
        default:
            break;
        }
        return model;
    }

    @Override
    protected final void onPostExecute(Object result) {
        String next_page = null;
        GenericResponseModel model = (GenericResponseModel) result;
        if ((model != null) && (model.status != null) && (model.response != null)
                && (model.status.equals(StatusModel.ERROR_CODE_OK))) {
            VideoFeedModel feed = (VideoFeedModel) model.response;
            // The total is read from the response and passed on as is, even when the video list is
            // null and nothing is appended.
            int total = feed.total;
            if (feed.video_list != null) {
                // The next page is only passed on when this page had videos
                if (feed.video_list.size() != 0) {
                    next_page = feed.next_page;
                }
                for (VideoModel video : feed.video_list)
                    videos.add(video);
            }
            if (listener != null) {
                listener.onVideoFeedSuccess(this, next_page, total);
            }
        } else if ((model != null) && (model.status != null)) {
            if (listener != null) {
                listener.onVideoFeedFailure(this, model.status);
            }
        }
        else if (listener != null) {
            listener.onVideoFeedFailure(this, null);
        }
    }
}
