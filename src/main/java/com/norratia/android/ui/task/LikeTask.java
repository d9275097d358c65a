/*
 * Likes or unlikes in the background, picking the request from the LikeAction fixed at
 * construction, and tells the listener on the UI thread whether it worked. Failures carry the task
 * itself, so the listener can call getAction to see which request failed. No status is passed on.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.request.UnlikeApi;
import com.norratia.android.server.api.UserFeedApi;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

public final class LikeTask extends AsyncTask {
    private LikeListener listener;
    private LikeAction action;

    public static enum LikeAction {
        LIKE, UNLIKE;
    }

    public LikeTask(LikeListener listener, LikeAction action) {
        this.listener = listener;
        this.action = action;
    }

    public final LikeAction getAction() {
        return this.action;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        GenericResponseModel model;
        // The first string parameter is passed unchanged to whichever request the action selects.
        String str = ((String[]) params)[0];

        // A null action throws a NullPointerException when switched on.
        switch (this.action) {
            case LIKE:
                model = UserFeedApi.fetch(str);
                break;
            case UNLIKE:
                model = UnlikeApi.unlike(str);
                break;
            default:
                model = null;
                break;
        }

        return model;
    }

    @Override
    protected final void onPostExecute(Object result) {
        GenericResponseModel model = (GenericResponseModel) result;
        if (this.listener == null) {
            return;
        }

        // Success needs an OK status. A null result, a null status or any other status all end in
        // onLikeFailure.
        if ((model != null) && (model.status != null)
                && (model.status.equals(StatusModel.ERROR_CODE_OK))) {
            this.listener.onLikeSuccess();
            return;
        }

        if (model != null) {
            LikeListener listener = this.listener;
            StatusModel status = model.status;
            listener.onLikeFailure(this);
            return;
        }

        this.listener.onLikeFailure(this);
    }

    public static abstract interface LikeListener {

        public abstract void onLikeSuccess();

        public abstract void onLikeFailure(LikeTask task);
    }
}
