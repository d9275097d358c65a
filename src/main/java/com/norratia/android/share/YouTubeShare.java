/*
 * YouTube share target, kept as a lazily created singleton whose OAuth access token, refresh token
 * and expiration live in shared preferences. prepare chooses one of three paths. If the stored
 * refresh token is near expiry, it runs a background LoginTask to refresh it. If the token is
 * still fresh, it does nothing. If no refresh token is stored, it opens WebActivity with the
 * authorisation URL and OAuth settings. logout clears these keys and marks the account logged out.
 */
package com.norratia.android.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.media.lib.ui.BaseFragment;
import com.norratia.auth.oauth.providers.YouTubeProvider;
import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.service.AuthCallback;
import com.norratia.android.LoginTask;
import com.norratia.android.Norratia;
import com.norratia.android.server.api.RefreshTokenGrant;
import com.norratia.android.server.api.OAuthConfigBuilder;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.ui.WebActivity;

import java.util.Calendar;
import java.util.TimeZone;

public final class YouTubeShare extends ShareTarget {

    private static YouTubeShare instance;
    private YouTubeShare() {}

    static YouTubeShare getInstance() {
        if (instance == null) {
            instance = new YouTubeShare();
        }
        return instance;
    }

    /**
     * Builds the session from the access token alone, with an empty secret, and attaches the
     * refresh token only if one is stored. Returns null when no access token is stored, and
     * isLoggedIn relies on that.
     */
    public static AuthSession loadToken() {
        SharedPreferences prefs = Norratia.getSharedPreferences();
        AuthSession token = null;
        if (prefs.contains("youtube_token")) {
            String tokenString = prefs.getString("youtube_token", "");
            token = new AuthSession(tokenString,"");
            if (prefs.contains("youtube_refresh_token")) {
                token.setRefreshToken(prefs.getString("youtube_refresh_token", ""));
            }
        }
        return token;
    }

    @Override
    public final void share(BaseFragment fragment, String shareCode, ShareModel uploadMetadata) {}

    @Override
    public final void prepare(Context ctx) {
        AuthCallback config = new OAuthConfigBuilder()
            .provider(YouTubeProvider.class)
            .apiKey("YOUR_GOOGLE_CLIENT_ID")
            .apiSecret("")
            .scope("https://gdata.youtube.com https://www.googleapis.com/auth/userinfo.profile")
            .callback("http://localhost")
            .build();

        SharedPreferences prefs = Norratia.getSharedPreferences();
        String refresh_token = prefs.getString("youtube_refresh_token", null);
        if (refresh_token != null) {
            // Starts as expired, so a missing or unparsable expiration leads to a refresh.
            boolean tokenExpired = true;
            String expiration = prefs.getString("youtube_expiration", null);
            if (expiration != null) {
                try {
                    // The stored expiration is read as epoch seconds. getTimeInMillis does not
                    // depend on the time zone, so dividing by 1000 gives the matching current
                    // seconds.
                    long expirationTime = Long.parseLong(expiration);
                    long currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000L;
                    long fudge = 10L * 60L * 2L; // 20 minute margin before the stored expiration
                    // An expiration of now + 1000 seconds meets expirationTime <= now + 1200 and
                    // triggers a refresh, while now + 1500 seconds does not.
                    tokenExpired = expirationTime <= (currentTime + fudge);
                }
                catch (Exception e) {
                    System.out.println("Could not parse expiration: " + expiration);
                }
            }

            if (tokenExpired) {
                RefreshTokenGrant grant = new RefreshTokenGrant(refresh_token);
                LoginTask loginTask = new LoginTask(config, grant);
                loginTask.execute();
            }
        } else {
            // With no refresh token a full web sign-in runs, even if an access token is stored.
            // The activity receives the auth URL, the settings used to build the config, and the
            // config in serialised form.
            Intent loginIntent = new Intent(ctx, WebActivity.class);
            loginIntent.putExtra("loginUrl", config.getAuthUrl(null));
            loginIntent.putExtra("class", YouTubeProvider.class);
            loginIntent.putExtra("apiKey", "YOUR_GOOGLE_CLIENT_ID");
            loginIntent.putExtra("apiSecret", "");
            loginIntent.putExtra("scope", "https://gdata.youtube.com https://www.googleapis.com/auth/userinfo.profile");
            loginIntent.putExtra("callback", "http://localhost");
            loginIntent.putExtra("oauth", config.serialize());
            ctx.startActivity(loginIntent);
        }
    }

    @Override
    public final void logout() {
        // The refresh token and expiration are removed as well, so the next prepare goes back to
        // the web sign-in.
        Norratia.getSharedPreferences()
            .edit()
            .remove("youtube_token")
            .remove("youtube_refresh_token")
            .remove("youtube_expiration")
            .remove("YouTubeUsername")
            .apply();
        Norratia.getAuthCenter().setLoggedIn("YouTube", false);
    }

    @Override
    public final boolean isLoggedIn() {
        return loadToken() != null;
    }

    @Override
    public final String getName() {
        return "YouTube";
    }

    @Override
    public final com.norratia.android.server.model.sdk.ShareModel.Source getSource() {
        return com.norratia.android.server.model.sdk.ShareModel.Source.YOUTUBE;
    }

}
