/*
 * Follows or unfollows a user in the background according to the FollowAction fixed at
 * construction, then tells the listener on the UI thread whether the call succeeded. The task
 * passes itself to both callbacks, so the listener can read the action and user back through the
 * getters to know which request finished.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.NotificationRequest;
import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;

public final class FollowUserTask extends AsyncTask {
    private FollowListener listener;
    private FollowAction action;
    private UserModel user;

    public FollowUserTask(FollowListener listener, FollowAction action,
            UserModel user) {
        this.listener = listener;
        this.action = action;
        this.user = user;
    }

    public final FollowAction getAction() {
        return this.action;
    }

    public final UserModel getUser() {
        return this.user;
    }

    public interface FollowListener {
        void onFollowUnfollowFailure(FollowUserTask task, StatusModel status);

        void onFollowUnfollowSuccess(FollowUserTask task);
    }

    public static enum FollowAction {
        FOLLOW, UNFOLLOW;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Nothing is sent without a user id
        if ((this.user != null) && (this.user.id != null) && (!this.user.id.isEmpty())) {
            // The action must not be null, since switching on a null enum throws a
            // NullPointerException.
            switch (this.action) {
                case FOLLOW:
                    return VideoApi.followUser(this.user.id);
                case UNFOLLOW:
                    return NotificationRequest.fetchNotificationSource(this.user.id);
                default:
                    break;
            }
        }

        // A missing or empty user id leads here, and the null result is then reported as a failure
        // with a null status.
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        GenericResponseModel model = (GenericResponseModel) result;
        if (this.listener == null) {
            return;
        }

        // Success depends only on an OK status, and the response body is not read. A non-null
        // result with a null or other status fails with that status.
        if ((model != null) && (model.status != null) && (model.status.equals(StatusModel.ERROR_CODE_OK))) {
            this.listener.onFollowUnfollowSuccess(this);
            return;
        }

        if (model != null) {
            this.listener.onFollowUnfollowFailure(this, model.status);
            return;
        }

        this.listener.onFollowUnfollowFailure(this, null);
    }
}
