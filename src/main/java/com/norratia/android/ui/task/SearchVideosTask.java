/*
 * Runs one page of a video search in the background with VideoApi.searchVideos, using the query,
 * sort, metadata filters and page key given at construction. On the UI thread it appends the found
 * videos to the caller's list. It then hands the listener the next page key and the metadata
 * facets from the response. A failure carries the response status, or null when there was no
 * response or no status.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.NorratiaMetadata;
import com.norratia.android.NorratiaSortModel;
import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.SearchVideosResultModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.server.model.sdk.metadata.MetadataFacet;

import java.util.List;

public final class SearchVideosTask extends AsyncTask {
    /**
     * This is the caller's list that results are appended to. It is changed only in onPostExecute,
     * on the UI thread.
     */
    private List<VideoModel> videos;
    private SearchVideosListener listener;
    private String query = "";
    private NorratiaSortModel sort;
    private List<NorratiaMetadata> metadata;
    /**
     * Holds the page key to request, not the key returned by the server. The returned key is
     * handed to the listener instead.
     */
    private String nextPage = null;

    public SearchVideosTask(List<VideoModel> videos,
            SearchVideosListener listener, String query, NorratiaSortModel sort,
            List<NorratiaMetadata> metadata, String pageKey) {
        this.videos = videos;
        this.listener = listener;
        this.query = query;
        this.sort = sort;
        this.metadata = metadata;
        this.nextPage = pageKey;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return VideoApi.searchVideos(this.query, this.sort, this.metadata, this.nextPage);
    }

    @Override
    protected final void onPostExecute(Object result) {
        GenericResponseModel model = (GenericResponseModel) result;
        String str = null;
        if ((model != null) && (model.status != null)
                && (model.response != null) && (model.status.equals(StatusModel.ERROR_CODE_OK))) {
            SearchVideosResultModel searchResult = (SearchVideosResultModel) model.response;
            // The next page is only passed on when this page had videos
            if ((searchResult.videos != null) && (searchResult.videos.size() > 0)) {
                // For example, a page of 20 videos with next_page set passes that key on. An empty
                // or null video list passes null, which the listener receives as no next page.
                str = searchResult.next_page;
            }

            if (searchResult.videos != null) {
                for (VideoModel video : searchResult.videos) {
                    this.videos.add(video);
                }
            }

            // The videos have already been appended even when there is no listener to notify.
            if (this.listener != null) {
                List<MetadataFacet> metadataFacets = searchResult.metadata_facets;
                this.listener.onSearchVideosSuccess(str, metadataFacets);
            }
            return;
        }

        if ((model != null) && (model.status != null)) {
            if (this.listener != null) {
                this.listener.onSearchVideosFailure(model.status);
                return;
            }
        } else if (this.listener != null) {
            this.listener.onSearchVideosFailure(null);
        }
    }

    public static abstract interface SearchVideosListener {
        public abstract void onSearchVideosFailure(StatusModel statusModel);

        public abstract void onSearchVideosSuccess(String nextPage, List<MetadataFacet> metadataFacets);
    }
}
