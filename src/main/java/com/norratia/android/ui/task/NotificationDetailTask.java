/*
 * Fetches detail for one notification in the background with VideoFeedApi.fetch, keyed by the id
 * of the notification given at construction. On success the task may swap in the fetched
 * notification and passes itself to the listener, which reads the result through getNotification.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.VideoFeedApi;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.NotificationDetailModel;
import com.norratia.android.server.model.sdk.NotificationModel;
import com.norratia.android.server.model.sdk.StatusModel;

public final class NotificationDetailTask extends AsyncTask {
    private NotificationDetailListener listener;
    private NotificationModel notification;

    public NotificationDetailTask(NotificationDetailListener listener,
            NotificationModel notification) {
        this.listener = listener;
        this.notification = notification;
    }

    public final NotificationModel getNotification() {
        return this.notification;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The notification passed in must not be null, or reading its id throws here.
        return VideoFeedApi.fetch(this.notification.id);
    }

    @Override
    protected final void onPostExecute(Object result) {
        GenericResponseModel model = (GenericResponseModel) result;
        if (this.listener == null) {
            return;
        }

        if ((model == null) || (model.status == null)
                || (!model.status.equals(StatusModel.ERROR_CODE_OK))) {
            if (model != null) {
                this.listener.onNotificationDetailFailure(model.status);
                return;
            }

            this.listener.onNotificationDetailFailure(null);

            return;
        }

        // The held notification is replaced only when the detail and its notification are both
        // present. Otherwise the original is kept and success is still reported.
        NotificationDetailModel detail = (NotificationDetailModel) model.response;
        if ((detail != null) && (detail.notification != null)) {
            this.notification = detail.notification;
        }
        this.listener.onNotificationDetailSuccess(this);
    }

    public static abstract interface NotificationDetailListener {

        public abstract void onNotificationDetailFailure(StatusModel status);

        public abstract void onNotificationDetailSuccess(NotificationDetailTask task);
    }
}
