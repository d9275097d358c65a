package com.norratia.android;

import android.os.AsyncTask;

import com.norratia.android.server.api.RefreshTokenGrant;
import com.norratia.auth.oauth.service.AuthCallback;

/**
 * Renews a stored sign-in with its refresh token in the background.
 */
public final class LoginTask extends AsyncTask<Void, Void, Boolean> {
    private final com.norratia.a.a.e.KC_b config;
    private final RefreshTokenGrant grant;

    public LoginTask(com.norratia.a.a.e.KC_b config, RefreshTokenGrant grant) {
        this.config = config;
        this.grant = grant;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (config instanceof AuthCallback) {
            return ((AuthCallback) config).refreshSignIn(grant);
        }
        return false;
    }
}
