/*
 * Sends an account-creation request built from the three strings passed to execute. On success it
 * hands the returned user and token to the listener.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.field.ApiPostRequest;
import com.norratia.android.server.model.sdk.AuthTokenModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

/**
 * Creates an SDK account; execute takes the user name, password and email. The reply is the
 * new user with its token, as for a sign-in.
 */
public final class CreateAccountTask extends AsyncTask<String, Void, GenericResponseModel<AuthTokenModel>> {
    private final CreateAccountListener listener;

    public interface CreateAccountListener {
        void onProfileCreated(com.norratia.android.server.model.sdk.UserModel user, String authToken);

        void onCreateProfileError(StatusModel status);
    }

    public CreateAccountTask(CreateAccountListener listener) {
        this.listener = listener;
    }

    @Override
    protected GenericResponseModel<AuthTokenModel> doInBackground(String... params) {
        // The request takes params[2] first, then params[0] and params[1]; fewer than three
        // strings throw ArrayIndexOutOfBoundsException here. The TypeToken subclass keeps the
        // generic reply type at runtime, so the body parses as AuthTokenModel.
        return VideoApi.execute(new ApiPostRequest(params[2], params[0], params[1]),
                new TypeToken<GenericResponseModel<AuthTokenModel>>() {}.getType());
    }

    @Override
    protected void onPostExecute(GenericResponseModel<AuthTokenModel> model) {
        if (listener == null) {
            return;
        }
        // Success needs an OK status and a reply that carries a user. Anything less, including a
        // null reply, goes to onCreateProfileError, with a null status when there was no reply.
        if (model != null && model.status != null && model.response != null && model.response.user != null
                && model.status.equals(StatusModel.ERROR_CODE_OK)) {
            listener.onProfileCreated(model.response.user, model.response.token);
        } else {
            listener.onCreateProfileError(model != null ? model.status : null);
        }
    }
}
