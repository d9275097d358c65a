/*
 * Fetches one page of a video's comments in the background. On the UI thread it appends them to a
 * list the caller owns and reports the next page token and the total. Each task loads only the
 * page it was given, so further pages need a new task.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

import java.util.List;

/**
 * Loads one page of a video's comments and appends it to the shared list.
 */
public final class CommentsLoadTask extends AsyncTask<Void, Void, GenericResponseModel<VideoApi.CommentPage>> {
    /**
     * Caller-owned list that grows only in onPostExecute, on the UI thread.
     */
    private final List<CommentModel> comments;
    private final CommentsLoadListener listener;
    private final String videoId;
    private final String page;

    public interface CommentsLoadListener {
        void onComments(String nextPage, int total);

        void onCommentsFailed();
    }

    public CommentsLoadTask(List<CommentModel> comments, CommentsLoadListener listener, String videoId, String page) {
        this.comments = comments;
        this.listener = listener;
        this.videoId = videoId;
        this.page = page;
    }

    @Override
    protected GenericResponseModel<VideoApi.CommentPage> doInBackground(Void... params) {
        return VideoApi.fetchComments(videoId, page);
    }

    @Override
    protected void onPostExecute(GenericResponseModel<VideoApi.CommentPage> model) {
        if (model != null && model.status != null && model.response != null
                && model.status.equals(StatusModel.ERROR_CODE_OK)) {
            String nextPage = null;
            // An empty or missing page leaves nextPage null, even if the reply carries next_page.
            if (model.response.comments != null && !model.response.comments.isEmpty()) {
                comments.addAll(model.response.comments);
                nextPage = model.response.next_page;
            }
            if (listener != null) {
                // total comes from the reply whether or not this page had comments.
                listener.onComments(nextPage, model.response.total);
            }
        } else if (listener != null) {
            // On any failure nothing is appended to the list.
            listener.onCommentsFailed();
        }
    }
}
