/*
 * Checks one field value against the server in the background with VideoApi.validateField, using
 * the FieldType given at construction. Only failures are reported to the listener on the UI
 * thread.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.field.FieldType;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

public final class ItemActionTask extends AsyncTask {
    private ItemActionListener listener;
    private FieldType item;

    public ItemActionTask(ItemActionListener listener, FieldType item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String content = ((String[]) params)[0];
        // An empty string skips the request. The null result then reaches the listener as a
        // failure with a null status.
        if (content.length() == 0) {
            return null;
        } else {
            return VideoApi.validateField(item, content);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        GenericResponseModel model = (GenericResponseModel) result;
        if (this.listener == null) {
            return;
        }
        // Only an OK status with no response body ends quietly. An OK status that comes with a
        // response falls to the next branch and is reported as a failure carrying that OK status.
        if ((model != null) && (model.status != null) && (model.status.equals(StatusModel.ERROR_CODE_OK))
                && (model.response == null)) {
            // A successful check needs no callback
            return;
        } else if ((model != null) && (model.status != null)) {
            this.listener.onItemActionFailure(this.item, model.status);
        } else {
            this.listener.onItemActionFailure(this.item, null);
        }

    }

    public static interface ItemActionListener {
        public abstract void onItemActionFailure(FieldType field, StatusModel status);
    }
}
