/*
 * Fetches the whole video through VideoApi.fetchVideo and turns each entry of its tags field into
 * a string MetadataFilter labelled with key. On success the listener gets the list, which may be
 * empty; on failure it gets the reply status.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.server.model.sdk.metadata.MetadataFilter;
import com.norratia.android.server.model.sdk.metadata.MetadataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the metadata of one key (e.g. "tags") of a video as string filters.
 */
public final class TagsLoadTask extends AsyncTask<Void, Void, GenericResponseModel<VideoModel>> {
    private final TagsLoadListener listener;
    private final String videoId;
    /**
     * Only labels each filter; the values are always read from the video's tags field.
     */
    private final String key;

    public interface TagsLoadListener {
        void onTagsLoaded(List<MetadataFilter> filters);

        void onTagsFailed(StatusModel status);
    }

    public TagsLoadTask(TagsLoadListener listener, String videoId, String key) {
        this.listener = listener;
        this.videoId = videoId;
        this.key = key;
    }

    @Override
    protected GenericResponseModel<VideoModel> doInBackground(Void... params) {
        return VideoApi.fetchVideo(videoId);
    }

    @Override
    protected void onPostExecute(GenericResponseModel<VideoModel> model) {
        if (listener == null) {
            return;
        }
        if (model != null && model.status != null && model.response != null
                && model.status.equals(StatusModel.ERROR_CODE_OK)) {
            List<MetadataFilter> filters = new ArrayList<MetadataFilter>();
            // A video with no tags yields an empty list, which is still reported through
            // onTagsLoaded rather than as a failure.
            if (model.response.tags != null) {
                for (String tag : model.response.tags) {
                    MetadataFilter<String> filter = new MetadataFilter<String>();
                    filter.key = key;
                    filter.type = MetadataType.STRING;
                    // E.g. key "tags" with tags ["cat", "dog"] gives two filters, each
                    // STRING-typed, with key "tags" and one tag as its value.
                    filter.value = tag;
                    filters.add(filter);
                }
            }
            listener.onTagsLoaded(filters);
        } else {
            // A null reply gives a null status.
            listener.onTagsFailed(model != null ? model.status : null);
        }
    }
}
