/*
 * Shares a video to LINE by opening a LINE message URI whose text is the title and video link.
 * buildIntent() builds that VIEW intent for share() and for isInstalled(), which checks with a
 * placeholder text whether any activity resolves it. When LINE is missing, share() and
 * onActivity() show a dialog built from string resources on the UI thread. Sharing is reported as
 * disabled and there is no login.
 */
package com.norratia.android.share;

import app.media.lib.ui.BaseFragment;

import app.media.util.MediaUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norratia.android.server.model.sdk.ShareModel;

public final class LineShareTarget extends ShareTarget
{
    private static LineShareTarget instance;
    
    private LineShareTarget() {
    }
    
    /**
     * Appends the text to the message path of the LINE scheme; NEW_TASK is set on every intent
     * built here.
     */
    private static Intent buildIntent(final String s) {
        final Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse("line://msg/text/" + s));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    static LineShareTarget getInstance() {
        if (LineShareTarget.instance == null) {
            LineShareTarget.instance = new LineShareTarget();
        }
        return LineShareTarget.instance;
    }
    
    public final boolean isSharingEnabled() {
        return false;
    }
    
    public final String getName() {
        return "LINE";
    }
    
    public final ShareModel.Source getSource() {
        return ShareModel.Source.LINE;
    }
    
    public final void share(final BaseFragment baseFragment, final String videoId, final ShareModel shareModel) {
        // Example: title "Trip" gives "Trip - " followed by the link; a null title becomes the
        // text "null" through string concatenation.
        final Intent intent = buildIntent(shareModel.title + " - " + "https://www.norratia.com/v/" + videoId);
        try {
            baseFragment.openIntent(intent);
        }
        catch (ActivityNotFoundException ex) {
            showNotInstalledDialog(baseFragment.getActivity());
        }
    }
    
    public final void prepare(final Context context) {
    }
    
    public final void logout() {
    }
    
    public final boolean isLoggedIn() {
        return false;
    }
    
    public final boolean isInstalled(final Context context) {
        // Probes with a placeholder text; a non-null result means an installed activity handles
        // LINE message URIs.
        return context.getPackageManager().resolveActivity(buildIntent("test"), 65536) != null;
    }
    
    public final void onActivity(final Activity activity) {
        showNotInstalledDialog(activity);
    }
    
    private static void showNotInstalledDialog(final Activity activity) {
        // Posts the dialog to the activity's UI thread; its neutral OK button has no listener, so
        // it only dismisses.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                new AlertDialog.Builder((Context)activity).setTitle((CharSequence)MediaUtils.getStringResource("norratiaLINENotFound")).setMessage((CharSequence)MediaUtils.getStringResource("norratiaInstallLINE")).setNeutralButton(MediaUtils.getStringResource("norratiaOk"), null).create().show();
            }
        });
    }
    
    @Override
    public final boolean isActivityRequired() {
        return true;
    }
}
