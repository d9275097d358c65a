/*
 * Loads one user's profile from VideoApi on a background thread and reports the outcome to a
 * listener on the UI thread. doInBackground only makes the call, and onPostExecute decides between
 * success and error, so the listener is only called on the main thread.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;

/**
 * Fetches one user's profile.
 */
public final class UserFetchTask extends AsyncTask<Void, Void, GenericResponseModel<UserModel>> {
    private final UserFetchListener listener;
    private final String userId;

    public interface UserFetchListener {
        void onUserFetched(UserModel user);

        void onUserError(StatusModel status);
    }

    public UserFetchTask(UserFetchListener listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }

    @Override
    protected GenericResponseModel<UserModel> doInBackground(Void... params) {
        return VideoApi.fetchUser(userId);
    }

    @Override
    protected void onPostExecute(GenericResponseModel<UserModel> model) {
        // With no listener the result is dropped, because nothing else reads it.
        if (listener == null) {
            return;
        }
        // Success needs a model, a status and a response, plus an OK status; anything else,
        // including a null model, goes to onUserError.
        if (model != null && model.status != null && model.response != null
                && model.status.equals(StatusModel.ERROR_CODE_OK)) {
            listener.onUserFetched(model.response);
        } else {
            // The status passed on is null when the model itself is missing, and it may also be
            // null when the model has no status.
            listener.onUserError(model != null ? model.status : null);
        }
    }
}
