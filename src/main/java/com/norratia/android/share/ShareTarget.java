/*
 * Base contract for share destinations: subclasses supply the name, source, share, prepare
 * (login), logout and login check, while the defaults report the target as enabled and installed,
 * with no activity step needed. Labels, icons and the stored username all derive from getName(),
 * so a target's name has to match its resource names and its "<Name>Username" preference key.
 */
package com.norratia.android.share;

import app.media.lib.ui.BaseFragment;

import app.media.util.MediaUtils;

import android.app.Activity;
import android.content.Context;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.ShareModel;

import java.util.Locale;

public abstract class ShareTarget
{
    public abstract void share(final BaseFragment fragment, final String videoId, final ShareModel shareModel);
    
    public abstract void prepare(final Context context);
    
    public abstract void logout();
    
    public abstract boolean isLoggedIn();
    
    public abstract String getName();
    
    public boolean isSharingEnabled() {
        return true;
    }
    
    public abstract ShareModel.Source getSource();
    
    public boolean isInstalled(final Context context) {
        return true;
    }
    
    /**
     * LINE and KakaoTalk return true and use onActivity() to help install the app; the default
     * needs no activity and onActivity() does nothing.
     */
    public boolean isActivityRequired() {
        return false;
    }
    
    public void onActivity(final Activity activity) {
    }
    
    public String getLabel() {
        // The label resource name is "norratia" plus the target name, e.g. "norratiaFacebook".
        return MediaUtils.getStringResource("norratia" + this.getName());
    }
    
    // Uncolored icons use the "_gray" drawable variant
    public int getIconResId(final boolean b) {
        if (b) {
            return this.getColorIconResId();
        }
        // E.g. "Facebook" gives "norratia_facebook_gray"; Locale.ENGLISH keeps the lowercasing the
        // same in every locale.
        return MediaUtils.getResourceId("drawable", "norratia_" + this.getName().toLowerCase(Locale.ENGLISH) + "_gray");
    }
    
    public int getColorIconResId() {
        return MediaUtils.getResourceId("drawable", "norratia_" + this.getName().toLowerCase(Locale.ENGLISH));
    }
    
    /**
     * Example: "Facebook" reads "FacebookUsername", the same key FacebookShareTarget.logout()
     * removes; an unset key gives an empty string.
     */
    public String getUsername() {
        return Norratia.getSharedPreferences().getString(this.getName() + "Username", "");
    }
}
