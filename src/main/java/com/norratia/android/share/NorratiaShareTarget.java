/*
 * Represents the app's own account rather than a share destination: share() does nothing and
 * getSource() returns null. prepare() opens SignInFragment when given a BaseActivity, and the
 * login counts as active only while the username, the serialized user model and the auth token are
 * all in shared preferences. Static helpers save and read the user as Gson JSON and read the auth
 * token, while LogoutTask calls the session API in the background before clearing the same keys
 * and notifying the auth center. Icon and label use fixed "norratia" resources instead of the
 * name-based ones from ShareTarget.
 */
package com.norratia.android.share;

import app.media.lib.ui.BaseActivity;
import app.media.lib.ui.BaseFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.media.util.MediaUtils;

import com.google.gson.Gson;
import com.norratia.android.Norratia;
import com.norratia.android.server.client.api.SessionApi;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.account.SignInFragment;
import com.norratia.android.ui.helpers.WebPageHelper;

public final class NorratiaShareTarget extends ShareTarget
{
    private static NorratiaShareTarget instance;
    
    private NorratiaShareTarget() {
    }
    
    static NorratiaShareTarget getInstance() {
        if (NorratiaShareTarget.instance == null) {
            NorratiaShareTarget.instance = new NorratiaShareTarget();
        }
        return NorratiaShareTarget.instance;
    }
    
    public final String getName() {
        return "Norratia";
    }
    
    @Override
    public final ShareModel.Source getSource() {
        return null;
    }
    
    public final void share(final BaseFragment fragment, final String videoId, final ShareModel shareModel) {
    }
    
    public final void prepare(final Context context) {
        // Any other kind of context is ignored and no sign-in screen appears.
        if (context instanceof BaseActivity) {
            WebPageHelper.showFragment((BaseActivity)context, new SignInFragment());
        }
    }
    
    public final void logout() {
        new LogoutTask().execute((Object[])new Void[0]);
    }
    
    public final boolean isLoggedIn() {
        final SharedPreferences sharedPreferences = Norratia.getSharedPreferences();
        // All three keys must be present; saveUser() on its own sets only the user model.
        return sharedPreferences.contains("NorratiaUsername") && sharedPreferences.contains("NorratiaUserModel") && sharedPreferences.contains("NorratiaAuthToken");
    }
    
    @Override
    public final int getColorIconResId() {
        return MediaUtils.getResourceId("drawable", "norratia");
    }
    
    @Override
    public final int getIconResId(final boolean b) {
        return MediaUtils.getResourceId("drawable", "norratia");
    }
    
    public static void saveUser(final UserModel userModel) {
        Norratia.getSharedPreferences().edit().putString("NorratiaUserModel", new Gson().toJson(userModel)).apply();
    }
    
    public static boolean isCurrentUser(final UserModel userModel) {
        final UserModel savedUser = getSavedUser();
        // Compares users by id only; false when either user or the given user's id is missing.
        return userModel != null && userModel.id != null && savedUser != null && userModel.id.equals(savedUser.id);
    }
    
    public static String getAuthToken() {
        String string = null;
        try {
            // Any error while reading preferences yields null.
            string = Norratia.getSharedPreferences().getString("NorratiaAuthToken", (String)null);
        }
        catch (Throwable t) {}
        return string;
    }
    
    public static UserModel getSavedUser() {
        UserModel userModel = null;
        try {
            // A missing JSON string makes Gson return null, and malformed JSON is swallowed, so
            // both give null.
            userModel = new Gson().fromJson(Norratia.getSharedPreferences().getString("NorratiaUserModel", (String)null), UserModel.class);
        }
        catch (Throwable t) {}
        return userModel;
    }
    
    @Override
    public final String getLabel() {
        return MediaUtils.getStringResource("norratia");
    }
    
    /**
     * Runs the remote logout and key removal in doInBackground, then marks the account logged out
     * in onPostExecute, after the keys are gone.
     */
    final class LogoutTask extends AsyncTask
    {
        @Override
        protected final void onPostExecute(final Object o) {
            Norratia.getAuthCenter().setLoggedIn(NorratiaShareTarget.this.getName(), false);
        }
        
        @Override
        protected final Object doInBackground(final Object[] array) {
            SessionApi.logout();
            Norratia.getSharedPreferences().edit().remove("NorratiaUsername").remove("NorratiaAuthToken").remove("NorratiaUserModel").apply();
            return null;
        }
    }
}
