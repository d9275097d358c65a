/*
 * Turns the voice overlay setting on when tapped, then tells NorratiaVoiceOverlayService to notify
 * its listeners.
 */
package com.norratia.android.ui.account;

import android.view.View;

import com.norratia.android.NorratiaConfig;
import com.norratia.android.NorratiaVoiceOverlayService;

/**
 * Tapping "enable voice overlay" switches it on for the next recordings.
 */
final class ShareVoiceOverlayEnableListener implements View.OnClickListener {
    private final ShareFragment fragment;

    ShareVoiceOverlayEnableListener(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Written first, so the setting is already on when listeners are notified.
        NorratiaConfig.setVoiceOverlayEnabled(true);
        NorratiaVoiceOverlayService.notifyListeners();
    }
}
