/*
 * Passes the first string parameter to RefreshTokenGrant.markRead in the background and reports
 * success or a failure status to the listener on the UI thread. Nothing is reported when the
 * listener is null.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.RefreshTokenGrant;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

public final class MarkReadTask extends AsyncTask {
    private MarkReadListener listener;

    public MarkReadTask(MarkReadListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return RefreshTokenGrant.markRead(((String[]) params)[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        GenericResponseModel model = (GenericResponseModel) result;
        if (this.listener == null) {
            return;
        }

        // Success depends only on an OK status. A null result fails with a null status, while a
        // result with no status or another status fails with whatever status it holds.
        if ((model == null) || (model.status == null)
                || (!model.status.equals(StatusModel.ERROR_CODE_OK))) {
            if (model != null) {
                this.listener.onMarkReadFailure(model.status);
                return;
            }

            this.listener.onMarkReadFailure(null);

            return;
        }

        this.listener.onMarkReadSuccess();
    }

    public static abstract interface MarkReadListener {
        public abstract void onMarkReadFailure(StatusModel statusModel);

        public abstract void onMarkReadSuccess();
    }
}
