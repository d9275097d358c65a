/*
 * Parsed list of the game's feeds, each entry a FeedInfoModel.
 */
package com.norratia.android.server.model.sdk;

import java.util.List;

public class FeedInfoListModel {
    public List<FeedInfoModel> feed_info_list;
}
