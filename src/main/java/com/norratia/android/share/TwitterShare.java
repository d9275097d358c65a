/*
 * Twitter share target, kept as a lazily created singleton that stores its OAuth access token and
 * secret in shared preferences. prepare starts a background request-token fetch when no stored
 * pair exists and passes the result to the auth center. share posts a status update signed with
 * the stored pair. logout clears the stored keys and marks the account logged out. Each operation
 * builds its own OAuth config through createOAuthConfig.
 */
package com.norratia.android.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.media.lib.ui.BaseFragment;
import com.norratia.auth.oauth.providers.TwitterProvider;
import com.norratia.auth.oauth.model.HttpVerb;
import com.norratia.auth.oauth.model.OAuthRequest;
import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.service.AuthCallback;
import com.norratia.android.NorratiaConfig;
import com.norratia.android.Norratia;
import com.norratia.android.TwitterPostTask;
import com.norratia.android.server.api.OAuthConfigBuilder;
import com.norratia.android.server.model.sdk.ShareModel;

/* The Twitter Share Object.
 *
 */
public final class TwitterShare extends ShareTarget {
    private static TwitterShare instance;

    private TwitterShare() {}

    /**
     * Creates the instance on the first call. The method is package-private, so only code in this
     * package reaches it.
     */
    static TwitterShare getInstance() {
        if (instance == null) {
            instance = new TwitterShare();
        }
        return instance;
    }

    /**
     * Both keys must be stored. A token without its secret counts as no session and gives null.
     */
    private static AuthSession loadToken() {
        SharedPreferences prefs = Norratia.getSharedPreferences();
        String token = prefs.getString("twitter_token", null);
        String secret = prefs.getString("twitter_secret", null);
        if (token != null && secret != null) {
            return new AuthSession(token, secret);
        } else {
            return null;
        }
    }

    private static AuthCallback createOAuthConfig() {
        return new OAuthConfigBuilder()
                .provider(TwitterProvider.class)
                .apiKey("")
                .apiSecret("")
                .callback("http://localhost")
                .build();
    }

    @Override
    public final void prepare(Context ctx) {
        SharedPreferences prefs = Norratia.getSharedPreferences();
        // Both keys present means the account is already authorised, so no sign-in flow starts.
        if (prefs.contains("twitter_token") && prefs.contains("twitter_secret"))
            return;

        AuthCallback config = createOAuthConfig();
        new TokenFetchTask().execute(config);
    }

    @Override
    public final void share(BaseFragment fragment, String shareCode, ShareModel uploadMetadata) {
        AuthCallback config = createOAuthConfig();

        // A null or empty title falls back to the configured default and then to an empty string,
        // so title is never null below.
        String title = uploadMetadata.title;
        if (title == null || title.equals("")) {
            title = NorratiaConfig.getDefaultTitle();
            if (title == null) {
                title = "";
            }
        }

        // The link is a fixed URL prefix followed by the share code.
        String link = new StringBuilder().append("https://www.clipshare.example/v/").append(shareCode).toString();

        OAuthRequest req = new OAuthRequest(HttpVerb.POST, "https://api.twitter.com/1.1/statuses/update.json");

        // Trim the title so that title, space and link fit in 100 characters
        int maxTitleLen = 100 - link.length() - 1;
        // For a 40-character link the limit is 59, so an 80-character title is cut to 59 and the
        // status is 59 + 1 + 40 = 100 characters. A shorter title is kept whole.
        if (maxTitleLen > title.length())
            maxTitleLen = title.length();
        title = title.substring(0, maxTitleLen);

        req.addBodyParameter("status", title + " " + link);
        // With no stored session, the request is signed with an empty token and secret rather than
        // skipped.
        AuthSession token = loadToken();
        if (token == null) {
            token = new AuthSession("", "");
        }
        config.addRequestHeaders(token, req);

        TwitterPostTask task = new TwitterPostTask(req, config, shareCode);
        task.execute();
    }

    @Override
    public final void logout() {
        // The stored username is removed together with the token pair, and with the pair gone
        // isLoggedIn returns false.
        Norratia.getSharedPreferences()
            .edit()
            .remove("twitter_token")
            .remove("twitter_secret")
            .remove("TwitterUsername")
            .apply();
        Norratia.getAuthCenter().setLoggedIn("Twitter", false);
    }

    @Override
    public final boolean isLoggedIn() {
        return loadToken() != null;
    }

    @Override
    public final String getName() {
        return "Twitter";
    }

    @Override
    public final com.norratia.android.server.model.sdk.ShareModel.Source getSource() {
        return com.norratia.android.server.model.sdk.ShareModel.Source.TWITTER;
    }

    /**
     * Runs the request-token call on a background thread and delivers the result on the main
     * thread through onPostExecute.
     */
    final class TokenFetchTask extends AsyncTask<AuthCallback, Void, AuthSession> {

        private AuthCallback oauthConfig;

        @Override
    	protected final AuthSession doInBackground(AuthCallback... args) {
    		// Kept in a field because onPostExecute receives only the result but must pass this
    		// same config to the auth center.
    		oauthConfig = args[0];

            AuthSession tokens = null;
            try {
                tokens = oauthConfig.getRequestToken();
            } catch (Exception e2) {
                // On any failure the sign-in is cancelled and null is returned, which
                // onPostExecute ignores.
                oauthConfig.cancelSignIn();
                e2.printStackTrace();
            }
            return tokens;
    	}

        @Override
        protected final void onPostExecute(AuthSession result) {
            if (result != null) {
                Norratia.getAuthCenter().onTokenReceived(result, oauthConfig);
            }
        }
    }
}
