/*
 * Builds a fixed AlertDialog with a title, a message and one OK button that only dismisses. It
 * extends the platform android.app.DialogFragment rather than the support one, so it is shown
 * through the platform fragment manager.
 */
package com.norratia.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import app.media.util.MediaUtils;

/**
 * Tells that the action needs a network connection.
 */
public class NoConnectionDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(MediaUtils.getStringResource("norratiaTryAgainLater"))
                .setMessage(MediaUtils.getStringResource("norratiaCheckInternetConnection"))
                .setPositiveButton(MediaUtils.getStringResource("norratiaOk"), null)
                .create();
    }
}
