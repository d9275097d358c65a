/*
 * Handles Facebook login state for sharing. prepare() checks the token and expiration stored in
 * shared preferences and, unless the token is good for more than 20 more minutes, launches
 * WebActivity with an OAuth login built from FacebookProvider's credentials and the
 * publish_actions scope. getValidFacebookToken() and isLoggedIn() read the same preference keys,
 * and logout() removes them and tells the auth center. Expirations are compared as UTC seconds,
 * and share() does nothing here.
 */
package com.norratia.android.share;

import app.media.lib.ui.BaseFragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.service.AuthCallback;
import com.norratia.auth.oauth.providers.FacebookProvider;
import com.norratia.android.Norratia;
import com.norratia.android.server.api.OAuthConfigBuilder;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.ui.WebActivity;

import java.util.Calendar;
import java.util.TimeZone;

public final class FacebookShareTarget extends ShareTarget
{
    private static FacebookShareTarget instance;
    
    private FacebookShareTarget() {
    }
    
    static FacebookShareTarget getInstance() {
        if (FacebookShareTarget.instance == null) {
            FacebookShareTarget.instance = new FacebookShareTarget();
        }
        return FacebookShareTarget.instance;
    }
    
    public final String getName() {
        return "Facebook";
    }
    
    public final ShareModel.Source getSource() {
        return ShareModel.Source.FACEBOOK;
    }
    
    public final void share(final BaseFragment fragment, final String videoId, final ShareModel shareModel) {
    }
    
    public final void prepare(final Context context) {
        final SharedPreferences sharedPreferences = Norratia.getSharedPreferences();
        // The expiration is checked only when a token is stored; without a token the code goes
        // straight to the login flow.
        if (sharedPreferences.getString("facebook_token", (String)null) != null) {
            final String string = sharedPreferences.getString("facebook_expiration", (String)null);
            if (string != null) {
                try {
                    // Returns early when the expiration exceeds now plus 1200 seconds; e.g. with
                    // now at 1,000,000 it needs 1,001,201 or more. An unparsable value is printed
                    // and falls through to the login.
                    if (Long.parseLong(string) > Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000L + 1200L) {
                        return;
                    }
                }
                catch (Exception ex) {
                    System.out.println("Could not parse expiration: " + string);
                }
            }
        }
        // The same provider, key, secret, scope and callback that build the authorization URL are
        // also passed to WebActivity as extras, along with the serialized config.
        final AuthCallback build = new OAuthConfigBuilder().provider((Class)FacebookProvider.class).apiKey(FacebookProvider.appId).apiSecret(FacebookProvider.appSecret).scope("publish_actions").callback("http://norratia.com/").build();
        final Intent intent = new Intent(context, (Class)WebActivity.class);
        intent.putExtra("loginUrl", build.getAuthUrl(null));
        intent.putExtra("class", FacebookProvider.class);
        intent.putExtra("apiKey", FacebookProvider.appId);
        intent.putExtra("apiSecret", FacebookProvider.appSecret);
        intent.putExtra("scope", "publish_actions");
        intent.putExtra("callback", "http://norratia.com/");
        intent.putExtra("oauth", build.serialize());
        context.startActivity(intent);
    }
    
    public final void logout() {
        // Also removes "FacebookUsername", the key that ShareTarget.getUsername() reads for this
        // target, then marks Facebook as logged out.
        Norratia.getSharedPreferences().edit().remove("facebook_token").remove("facebook_expiration").remove("FacebookUsername").apply();
        Norratia.getAuthCenter().setLoggedIn("Facebook", false);
    }
    
    public final boolean isLoggedIn() {
        return getValidFacebookToken() != null;
    }
    
    /**
     * Returns a session holding the stored token only when the stored expiration is more than 20
     * minutes away; a missing, unparsable or near expiration gives null.
     */
    public static AuthSession getValidFacebookToken() {
        final SharedPreferences sharedPreferences = Norratia.getSharedPreferences();
        final String string = sharedPreferences.getString("facebook_expiration", (String)null);
        long expiration = 0L;
        // The labeled block lets a successful parse skip the fallback below; a missing string
        // leaves expiration at 0, which fails the time check.
        parseExpiration: {
            if (string != null) {
                try {
                    expiration = Long.parseLong(string);
                    break parseExpiration;
                }
                catch (Exception ex) {
                    System.out.println("Could not parse expiration: " + string);
                    return null;
                }
            }
            expiration = 0L;
        }
        // The token counts as expired 20 minutes before its stated expiration (UTC seconds)
        if (expiration > Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000L + 1200L) {
            return new AuthSession(sharedPreferences.getString("facebook_token", ""), "");
        }
        return null;
    }
}
