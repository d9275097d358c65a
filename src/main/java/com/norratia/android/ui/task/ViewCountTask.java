/*
 * Sends one view count for a video in the background and calls the listener on the UI thread only
 * when the status is OK. Failures call nothing.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

/**
 * Counts one view of the video whose id is passed to execute.
 */
public final class ViewCountTask extends AsyncTask<String, Void, GenericResponseModel> {
    private final ViewCountListener listener;

    public interface ViewCountListener {
        void onViewCount();
    }

    public ViewCountTask(ViewCountListener listener) {
        this.listener = listener;
    }

    @Override
    protected GenericResponseModel doInBackground(String... params) {
        // The video id must be the first argument to execute; with no argument, params[0] throws
        // ArrayIndexOutOfBoundsException on the background thread.
        return VideoApi.countView(params[0]);
    }

    @Override
    protected void onPostExecute(GenericResponseModel model) {
        // A missing listener, model or status ends here without any callback.
        if (listener != null && model != null && model.status != null && model.status.equals(StatusModel.ERROR_CODE_OK)) {
            listener.onViewCount();
        }
    }
}
