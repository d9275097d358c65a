/*
 * Builds an email share for a video: share() turns a ShareModel's title and description into a
 * subject and body, puts the video link into the body, and opens the system chooser for mail apps
 * through the given fragment. getInstance() creates one instance on first use and ShareTargets
 * registers it. Sharing is reported as disabled, there is no login state, the username is empty,
 * and prepare() and logout() do nothing.
 */
package com.norratia.android.share;

import app.media.lib.ui.BaseFragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norratia.android.Norratia;
import com.norratia.android.NorratiaConfig;
import com.norratia.android.server.model.sdk.ShareModel;

public final class EmailShareTarget extends ShareTarget
{
    private static EmailShareTarget instance;
    
    private EmailShareTarget() {
    }
    
    /**
     * Created on the first call and the same instance is returned afterwards.
     */
    static EmailShareTarget getInstance() {
        if (EmailShareTarget.instance == null) {
            EmailShareTarget.instance = new EmailShareTarget();
        }
        return EmailShareTarget.instance;
    }
    
    public final boolean isSharingEnabled() {
        return false;
    }
    
    public final String getName() {
        return "Email";
    }
    
    public final ShareModel.Source getSource() {
        return ShareModel.Source.EMAIL;
    }
    
    public final void share(final BaseFragment baseFragment, final String videoId, final ShareModel shareModel) {
        try {
            String title;
            // A null title is treated as empty, so the equals check below needs no null guard.
            if ((title = shareModel.title) == null) {
                title = "";
            }
            String subject = title;
            // An empty title falls back to the configured default title when one is set; otherwise
            // the subject stays empty.
            if (title.equals("")) {
                subject = title;
                if (NorratiaConfig.getDefaultTitle() != null) {
                    subject = NorratiaConfig.getDefaultTitle();
                }
            }
            String description = shareModel.description;
            if (description == null || description.length() == 0) {
                description = "";
            }
            String text;
            // replaceAll takes a regex, so the placeholder's "$", "(" and ")" are escaped; every
            // occurrence of the placeholder is replaced with the video link.
            if (description.contains("$(NORRATIA_VIDEO_LINK)")) {
                text = description.replaceAll("\\$\\(NORRATIA_VIDEO_LINK\\)", "https://www.norratia.com/v/" + videoId);
            }
            else {
                // No placeholder: the link is appended after the description
                String prefix = description;
                // Example: description "Watch" gives "Watch", a blank line, then the link; an
                // empty or null description gives the link alone.
                if (!description.equals("")) {
                    prefix = description + "\n\n";
                }
                text = prefix + "https://www.norratia.com/v/" + videoId;
            }
            // A SENDTO intent with a bare mail-scheme URI aims at mail apps; the subject and body
            // travel as extras.
            final Intent intent = new Intent("android.intent.action.SENDTO");
            intent.setType("message/rfc822");
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            intent.putExtra("android.intent.extra.TEXT", text);
            intent.setData(Uri.parse("mailto:"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            baseFragment.startActivity(Intent.createChooser(intent, "Send email..."));
        }
        catch (Throwable t) {
            Norratia.NorratiaLog.warn("Something went wrong when trying to send an email!");
        }
    }
    
    public final void prepare(final Context context) {
    }
    
    public final void logout() {
    }
    
    public final boolean isLoggedIn() {
        return false;
    }
    
    public final String getUsername() {
        return "";
    }
}
