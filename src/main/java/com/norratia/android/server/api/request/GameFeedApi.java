/*
 * Two static GET calls that each return a parsed GenericResponseModel, or null on failure.
 * fetchFeedInfo goes straight to VideoApi.execute. fetchGameFeed hands the path, sort and page
 * cursor to VideoApi.feed, which builds the query string.
 */
package com.norratia.android.server.api.request;

import com.google.gson.reflect.TypeToken;
import com.norratia.android.server.model.field.FeedSort;
import com.norratia.android.server.model.field.SdkGetRequest;
import com.norratia.android.server.model.sdk.FeedInfoListModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.VideoFeedModel;

/**
 * The game's feeds: the list of feed tabs and the game-wide feed.
 */
public final class GameFeedApi {
    /**
     * GET /sdk/v1/feed/info; the reply's response.feed_info_list holds {id, name} per feed.
     */
    public static GenericResponseModel<FeedInfoListModel> fetchFeedInfo() {
        return VideoApi.execute(new SdkGetRequest("/sdk/v1/feed/info"),
                new TypeToken<GenericResponseModel<FeedInfoListModel>>() {}.getType());
    }

    /**
     * GET /sdk/v1/feed/game?sort=recent[&page=cursor].
     */
    public static GenericResponseModel<VideoFeedModel> fetchGameFeed(FeedSort sort, String page) {
        // A null sort or page leaves that parameter out; with both null, the request path is just
        // /sdk/v1/feed/game.
        return VideoApi.feed("/sdk/v1/feed/game", sort, page);
    }
}
