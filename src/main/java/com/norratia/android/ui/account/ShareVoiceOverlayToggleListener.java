/*
 * Copies the share screen's voice overlay toggle state into NorratiaConfig.
 */
package com.norratia.android.ui.account;

import android.widget.CompoundButton;

import com.norratia.android.NorratiaConfig;

/**
 * The voice overlay toggle of the share screen is the player's voice overlay setting.
 */
final class ShareVoiceOverlayToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final ShareFragment fragment;

    ShareVoiceOverlayToggleListener(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only the fragment's own toggle counts, and the setting is written only when it differs.
        // If the player setting is already on, checking the toggle writes nothing.
        if (button == fragment.voiceOverlayToggle && NorratiaConfig.isVoiceOverlayPlayerEnabled() != isChecked) {
            NorratiaConfig.setVoiceOverlayEnabled(isChecked);
        }
    }
}
