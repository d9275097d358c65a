/*
 * Fetches an auth token on a background thread from two string parameters through
 * SessionApi.fetchAuthToken, then checks the response on the UI thread. It calls the success or
 * the failure callback, and calls nothing when no listener was given.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.SessionApi;
import com.norratia.android.server.model.sdk.AuthTokenModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

public final class AuthTokenTask extends AsyncTask {
    private AuthTokenListener listener;

    public interface AuthTokenListener {
        public abstract void onAuthTokenFailure(StatusModel status);

        public abstract void onAuthTokenSuccess(AuthTokenModel token);
    }

    public AuthTokenTask(AuthTokenListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Expects execute to be given a String array of at least two entries, used in order as the
        // two arguments of the fetch.
        String[] strings = (String[]) params;
        return SessionApi.fetchAuthToken(strings[0], strings[1]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        GenericResponseModel model = (GenericResponseModel) result;
        if (this.listener == null) {
            return;
        }

        if (model == null) {
            this.listener.onAuthTokenFailure((StatusModel) null);
            return;
        }

        // Success needs an OK status and a response whose user is set. A missing response, user or
        // status, or any other status, is a failure carrying the status, which may be null.
        if (((model.response == null)
                || (((AuthTokenModel) model.response).user == null)
                || (model.status == null) || (!model.status.equals(StatusModel.ERROR_CODE_OK)))) {
            this.listener.onAuthTokenFailure(model.status);
            return;
        }

        AuthTokenModel token = (AuthTokenModel) model.response;
        this.listener.onAuthTokenSuccess(token);
    }
}
