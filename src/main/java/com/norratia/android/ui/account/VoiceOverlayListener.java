/*
 * Handles taps on the voice overlay button of the settings screen, with an outcome chosen from the
 * current configuration. On an unsupported device it only shows an informational dialog. When the
 * overlay is supported but off, it asks first and enables it on confirmation. When it is on, it
 * disables it at once. Each change is followed by notifyListeners, so registered screens such as
 * SettingsFragment refresh their state.
 */
package com.norratia.android.ui.account;

import app.media.util.MediaUtils;

import com.norratia.android.NorratiaConfig;
import com.norratia.android.NorratiaVoiceOverlayService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

final class VoiceOverlayListener implements View.OnClickListener {

    /**
     * Used only for its activity, as the context for the dialogs.
     */
    private SettingsFragment fragment;

    VoiceOverlayListener(SettingsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (!NorratiaConfig.isVoiceOverlaySupported()) {
            // The OK button has no listener, so it only dismisses and nothing changes.
            AlertDialog alertDialog = new AlertDialog.Builder(fragment.getActivity()).setTitle(MediaUtils.getResourceId("string", "norratiaVoiceOverlayDisabled")).setMessage(MediaUtils.getResourceId("string", "norratiaVoiceOverlayDisabledDevice")).setNeutralButton(MediaUtils.getResourceId("string", "norratiaOk"), null).create();
            alertDialog.show();
            return;
        } else if (!NorratiaConfig.isVoiceOverlayPlayerEnabled()) {
            // Not Now has no listener and leaves the setting unchanged.
            AlertDialog alertDialog = new AlertDialog.Builder(fragment.getActivity()).setTitle(MediaUtils.getResourceId("string", "norratiaEnableVoiceOverlay")).setMessage(MediaUtils.getResourceId("string", "norratiaVoiceOverlayEnabledFuture")).setNegativeButton(MediaUtils.getResourceId("string", "norratiaNotNow"), null).setPositiveButton(MediaUtils.getResourceId("string", "norratiaEnable"), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dlg, int i) {
                    NorratiaConfig.setVoiceOverlayEnabled(true);
                    NorratiaVoiceOverlayService.notifyListeners();
                }
            }).create();
            alertDialog.show();
            return;
        } else {
            // Disabling takes effect immediately, with no confirmation.
            NorratiaConfig.setVoiceOverlayEnabled(false);
            NorratiaVoiceOverlayService.notifyListeners();
        }
    }
}
