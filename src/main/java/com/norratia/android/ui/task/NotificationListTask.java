/*
 * Loads one page of notifications in the background with SessionApi.fetchNotifications and appends
 * them to a list owned by the caller, so repeated tasks can build one list page by page. The page
 * key given at construction picks the page. The next page key from the response goes to the
 * listener for the following request.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.SessionApi;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.NotificationListModel;
import com.norratia.android.server.model.sdk.NotificationModel;
import com.norratia.android.server.model.sdk.StatusModel;

import java.util.List;

public final class NotificationListTask extends AsyncTask {
    /**
     * This is the caller's list. It is changed in onPostExecute on the UI thread, not in the
     * background.
     */
    private List<NotificationModel> notifications;
    private String pageKey = null;
    private NotificationListListener listener;

    public interface NotificationListListener {
        void onNotificationListSuccess(String nextPage);

        void onNotificationListFailure(StatusModel status);
    }

    public NotificationListTask(List<NotificationModel> notifications, NotificationListListener listener,
            String pageKey) {
        this.notifications = notifications;
        this.listener = listener;
        this.pageKey = pageKey;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return SessionApi.fetchNotifications(this.pageKey);
    }

    @Override
    protected final void onPostExecute(Object result) {
        GenericResponseModel model = (GenericResponseModel) result;
        if ((model != null) && (model.status != null)
                && (model.response != null) && (model.status.equals(StatusModel.ERROR_CODE_OK))) {
            NotificationListModel notificationList = (NotificationListModel) model.response;
            // The next page key is passed on as received, even when this page held no
            // notifications. A null list adds nothing.
            String nextPage = notificationList.next_page;
            if (notificationList.notifications_list != null) {
                for (NotificationModel notification : notificationList.notifications_list) {
                    this.notifications.add(notification);
                }
            }

            this.listener.onNotificationListSuccess(nextPage);
            return;
        }

        // A result with a status that is not OK, or that lacks a response, fails with that status.
        // A null result or null status fails with null.
        if ((model != null) && (model.status != null)) {
            if (this.listener != null) {
                this.listener.onNotificationListFailure(model.status);
                return;
            }
        } else if (this.listener != null) {
            this.listener.onNotificationListFailure(null);
        }
    }
}
