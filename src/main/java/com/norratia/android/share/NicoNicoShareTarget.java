/*
 * Manages NicoNico login for sharing. prepare() builds an OAuth config from NicoNicoProvider's
 * credentials; with a stored refresh token it starts a LoginTask refresh when the stored
 * expiration is missing, unparsable or within 20 minutes, and without one it opens WebActivity for
 * a browser login. An exception anywhere in prepare() is logged and clears the stored login
 * through logout(). isLoggedIn() checks only that an access token is stored, not its expiration,
 * and share() does nothing here.
 */
package com.norratia.android.share;

import app.media.lib.ui.BaseFragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.service.AuthCallback;
import com.norratia.auth.oauth.providers.NicoNicoProvider;
import com.norratia.android.LoginTask;
import com.norratia.android.Norratia;
import com.norratia.android.server.api.OAuthConfigBuilder;
import com.norratia.android.server.api.RefreshTokenGrant;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.ui.WebActivity;

import java.util.Calendar;
import java.util.TimeZone;

public final class NicoNicoShareTarget extends ShareTarget
{
    private static NicoNicoShareTarget instance;
    
    private NicoNicoShareTarget() {
    }
    
    static NicoNicoShareTarget getInstance() {
        if (NicoNicoShareTarget.instance == null) {
            NicoNicoShareTarget.instance = new NicoNicoShareTarget();
        }
        return NicoNicoShareTarget.instance;
    }
    
    public final String getName() {
        return "NicoNico";
    }
    
    public final ShareModel.Source getSource() {
        return ShareModel.Source.NICO_NICO;
    }
    
    public final void share(final BaseFragment fragment, final String videoId, final ShareModel shareModel) {
    }
    
    public final void prepare(final Context context) {
        try {
            // Built before the token check because both the refresh grant and the web login use
            // this config.
            final AuthCallback build = new OAuthConfigBuilder().provider((Class)NicoNicoProvider.class).apiKey(NicoNicoProvider.clientId).apiSecret(NicoNicoProvider.clientSecret).scope("user.videos.add user").callback("https://localhost").build();
            final SharedPreferences sharedPreferences = Norratia.getSharedPreferences();
            final String string = sharedPreferences.getString("niconico_refresh_token", (String)null);
            if (string != null) {
                final String string2 = sharedPreferences.getString("niconico_expiration", (String)null);
                // Starts as expired, so a missing or unparsable expiration leads to a refresh.
                boolean expired = true;
                if (string2 != null) {
                    try {
                        // Example: with now at 1,000,000, a stored 1,001,201 is still valid and
                        // skips the refresh, while 1,001,200 is not.
                        if (Long.parseLong(string2) > Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000L + 1200L) {
                            expired = false;
                        }
                    }
                    catch (Exception ex) {
                        System.out.println("Could not parse expiration: " + string2);
                    }
                }
                if (expired) {
                    // Renew the access token with the stored refresh token
                    final RefreshTokenGrant refreshTokenGrant = new RefreshTokenGrant(string);
                    new LoginTask(build, refreshTokenGrant).execute(new Void[0]);
                }
                // With a stored refresh token, prepare() ends here whether or not a refresh was
                // started; the web login is not opened.
                return;
            }
            // No refresh token is stored, so a full browser login starts, with the config and its
            // settings passed as extras.
            final Intent intent = new Intent(context, (Class)WebActivity.class);
            intent.putExtra("loginUrl", build.getAuthUrl(null));
            intent.putExtra("class", NicoNicoProvider.class);
            intent.putExtra("apiKey", NicoNicoProvider.clientId);
            intent.putExtra("apiSecret", NicoNicoProvider.clientSecret);
            intent.putExtra("scope", "user.videos.add user");
            intent.putExtra("callback", "https://localhost");
            intent.putExtra("oauth", build.serialize());
            context.startActivity(intent);
        }
        catch (Exception ex2) {
            Norratia.NorratiaLog.error("Unable to log in to NicoNico. Please make sure your developer key and developer secret are set correctly.");
            ex2.printStackTrace();
            this.logout();
        }
    }
    
    public final void logout() {
        // Removes the access token, refresh token, expiration and the "NicoNicoUsername" key that
        // getUsername() reads, then marks NicoNico as logged out.
        Norratia.getSharedPreferences().edit().remove("niconico_token").remove("niconico_refresh_token").remove("niconico_expiration").remove("NicoNicoUsername").apply();
        Norratia.getAuthCenter().setLoggedIn("NicoNico", false);
    }
    
    public final boolean isLoggedIn() {
        return getValidNicoNicoToken() != null;
    }
    
    /**
     * Returns a session for any stored access token; the expiration is not consulted here.
     */
    public static AuthSession getValidNicoNicoToken() {
        final SharedPreferences sharedPreferences = Norratia.getSharedPreferences();
        if (sharedPreferences.contains("niconico_token")) {
            return new AuthSession(sharedPreferences.getString("niconico_token", ""), "");
        }
        return null;
    }
}
