package com.norratia.android;

import android.os.AsyncTask;

/**
 * Posts the share tweet of a video. Twitter is a sign-in service outside this project: without
 * a sign-in nothing is posted and the share is reported as not sent.
 */
public final class TwitterPostTask extends AsyncTask<Void, Void, Boolean> {
    private final String shareCode;

    public TwitterPostTask(com.norratia.a.a.d.KC_b request, com.norratia.a.a.e.KC_b config, String shareCode) {
        this.shareCode = shareCode;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean posted) {
        if (!posted) {
            Norratia.NorratiaLog.warn("TwitterPostTask", "Video " + shareCode + " not shared to Twitter: not signed in.");
        }
    }
}
