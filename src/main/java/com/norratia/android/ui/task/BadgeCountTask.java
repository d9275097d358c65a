/*
 * Fetches a badge count in the background through DeviceInfo.fetchBadgeCount, which uses no task
 * parameters. On the UI thread it reports the count or a failure status to the listener, and does
 * nothing when the listener is null.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.DeviceInfo;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.GetBadgeCountResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

public final class BadgeCountTask extends AsyncTask {
    private BadgeCountListener listener;

    public BadgeCountTask(BadgeCountListener listener) {
        this.listener = listener;
    }

    public interface BadgeCountListener {
        void onGetBadgeCountFailure(StatusModel status);

        void onGetBadgeCountSuccess(int count);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return DeviceInfo.fetchBadgeCount();
    }

    @Override
    protected final void onPostExecute(Object result) {
        GenericResponseModel model = (GenericResponseModel) result;
        if (this.listener == null) {
            return;
        }

        if (model == null) {
            // A null result means no response at all, so the failure carries no status.
            this.listener.onGetBadgeCountFailure(null);
            return;
        }

        // Only a present response with an OK status counts as success. The response is then read
        // as a GetBadgeCountResponseModel.
        if ((model.response == null) || (model.status == null)
                || (!model.status.equals(StatusModel.ERROR_CODE_OK))) {
            this.listener.onGetBadgeCountFailure(model.status);
            return;
        }

        int count = ((GetBadgeCountResponseModel) model.response).count;
        this.listener.onGetBadgeCountSuccess(count);
    }
}
