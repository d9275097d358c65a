/*
 * Loads the feed info list in the background through GameFeedApi.fetchFeedInfo and hands it to the
 * listener on the UI thread, or reports a failure status. detach clears the listener, so a task
 * that finishes after detach makes no callback.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.request.GameFeedApi;
import com.norratia.android.server.model.sdk.FeedInfoListModel;
import com.norratia.android.server.model.sdk.FeedInfoModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

import java.util.List;

public final class FeedInfoTask extends AsyncTask {
    private FeedInfoListener listener;

    public FeedInfoTask(FeedInfoListener listener) {
        this.listener = listener;
    }

    public final void detach() {
        this.listener = null;
    }

    public interface FeedInfoListener {
        void onFeedInfoFailure(StatusModel status);

        void onFeedInfoSuccess(List<FeedInfoModel> feedInfoList);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return GameFeedApi.fetchFeedInfo();
    }

    @Override
    protected final void onPostExecute(Object result) {
        GenericResponseModel model = (GenericResponseModel) result;
        // There are three outcomes. An OK status with a response gives the list. Any other result
        // that has a status fails with that status. A null result or null status fails with null.
        // Each callback is skipped when the listener is null.
        if ((model != null) && (model.status != null)
                && (model.response != null) && (model.status.equals(StatusModel.ERROR_CODE_OK))) {
            if (this.listener != null) {
                List<FeedInfoModel> feedInfoList = ((FeedInfoListModel) model.response).feed_info_list;
                this.listener.onFeedInfoSuccess(feedInfoList);
            }
        } else if ((model != null) && (model.status != null)) {
            if (this.listener != null) {
                this.listener.onFeedInfoFailure(model.status);
            }
        } else if (this.listener != null) {
            this.listener.onFeedInfoFailure((StatusModel) null);
        }
    }
}
