/*
 * Sends one signed OAuthRequest off the main thread; doInBackground returns whether the response
 * was successful. onPostExecute, back on the main thread, logs a warning naming shareCode when it
 * was not. Nothing else is done with the result.
 */
package com.norratia.android;

import android.os.AsyncTask;

import com.norratia.auth.oauth.model.OAuthRequest;
import com.norratia.auth.oauth.service.AuthCallback;

/**
 * Posts the share tweet of a video: sends the signed request it is given.
 */
public final class TwitterPostTask extends AsyncTask<Void, Void, Boolean> {
    private final OAuthRequest request;
    private final String shareCode;

    public TwitterPostTask(OAuthRequest request, AuthCallback config, String shareCode) {
        this.request = request;
        this.shareCode = shareCode;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return request.send().isSuccessful();
    }

    @Override
    protected void onPostExecute(Boolean posted) {
        if (!posted) {
            Norratia.NorratiaLog.warn("TwitterPostTask", "Video " + shareCode + " not shared to Twitter.");
        }
    }
}
