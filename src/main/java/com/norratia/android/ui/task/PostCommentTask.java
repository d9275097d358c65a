/*
 * Posts the text through VideoApi.postComment and gives the listener a CommentModel ready for
 * display. Gaps in the reply are filled from the task's own data.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;

/**
 * Posts a comment on a video as the signed-in user.
 */
public final class PostCommentTask extends AsyncTask<Void, Void, GenericResponseModel<CommentModel>> {
    private final PostCommentListener listener;
    private final String videoId;
    /**
     * Used only to fill in the author when the reply has none.
     */
    private final UserModel user;
    private final String text;

    public interface PostCommentListener {
        void onPostComment(CommentModel comment);

        void onPostCommentFailed(StatusModel status);
    }

    public PostCommentTask(PostCommentListener listener, String videoId, UserModel user, String text) {
        this.listener = listener;
        this.videoId = videoId;
        this.user = user;
        this.text = text;
    }

    @Override
    protected GenericResponseModel<CommentModel> doInBackground(Void... params) {
        return VideoApi.postComment(videoId, text);
    }

    @Override
    protected void onPostExecute(GenericResponseModel<CommentModel> model) {
        if (listener == null) {
            return;
        }
        // Success here needs only an OK status, not a body.
        if (model != null && model.status != null && model.status.equals(StatusModel.ERROR_CODE_OK)) {
            CommentModel comment = model.response;
            // An OK reply without a body still counts as success, and a local comment is built
            // from the posted text.
            if (comment == null) {
                comment = new CommentModel();
                comment.text = text;
                // added_at is in seconds, so milliseconds are divided by 1000; e.g. 5500 ms gives
                // 5.
                comment.added_at = System.currentTimeMillis() / 1000L;
            }
            // The list shows the author, which the reply may leave out.
            if (comment.user == null) {
                comment.user = user;
            }
            listener.onPostComment(comment);
        } else {
            // Failures carry the reply's status, or null when there was no reply.
            listener.onPostCommentFailed(model != null ? model.status : null);
        }
    }
}
