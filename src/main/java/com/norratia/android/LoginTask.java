/*
 * AsyncTask that calls refreshSignIn with the stored grant off the UI thread and returns its
 * result. Without a callback it returns false.
 */
package com.norratia.android;

import android.os.AsyncTask;

import com.norratia.android.server.api.RefreshTokenGrant;
import com.norratia.auth.oauth.service.AuthCallback;

/**
 * Renews a stored sign-in with its refresh token in the background.
 */
public final class LoginTask extends AsyncTask<Void, Void, Boolean> {
    private final AuthCallback config;
    private final RefreshTokenGrant grant;

    public LoginTask(AuthCallback config, RefreshTokenGrant grant) {
        this.config = config;
        this.grant = grant;
    }

    /**
     * Runs on the AsyncTask worker thread, so nothing called from here may touch views.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        if (config != null) {
            return config.refreshSignIn(grant);
        }
        return false;
    }
}
