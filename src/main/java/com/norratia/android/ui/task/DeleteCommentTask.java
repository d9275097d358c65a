/*
 * Asks VideoApi to delete a comment by its id and reports the outcome to an optional listener on
 * the UI thread.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

/**
 * Deletes one of the signed-in user's comments.
 */
public final class DeleteCommentTask extends AsyncTask<Void, Void, GenericResponseModel> {
    /**
     * May be null, in which case the reply is ignored.
     */
    private final CommentDeleteListener listener;
    private final CommentModel comment;

    public interface CommentDeleteListener {
        void onCommentDelete(CommentModel comment);

        void onCommentDeleteFailed();
    }

    public DeleteCommentTask(CommentDeleteListener listener, CommentModel comment) {
        this.listener = listener;
        this.comment = comment;
    }

    @Override
    protected GenericResponseModel doInBackground(Void... params) {
        return VideoApi.deleteComment(comment.id);
    }

    @Override
    protected void onPostExecute(GenericResponseModel model) {
        if (listener == null) {
            return;
        }
        if (model != null && model.status != null && model.status.equals(StatusModel.ERROR_CODE_OK)) {
            // The same comment object given to the constructor is passed back, so the caller can
            // find it and remove it.
            listener.onCommentDelete(comment);
        } else {
            // A null reply, a missing status and a non-OK status all end here, with no detail
            // passed on.
            listener.onCommentDeleteFailed();
        }
    }
}
