/*
 * A dialog fragment created with the activity to act on and the message to show. The positive
 * button opens SignInFragment on that activity through WebPageHelper; Cancel just dismisses.
 */
package com.norratia.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import app.media.util.MediaUtils;

import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.account.SignInFragment;
import com.norratia.android.ui.helpers.WebPageHelper;

/**
 * Asks to sign in before an action that needs an account; "Sign in" opens the sign-in screen.
 */
@SuppressLint("ValidFragment")
public class SignInDialog extends DialogFragment {
    /**
     * Taken from the constructor rather than from getActivity, so the sign-in screen opens on the
     * activity given.
     */
    private final NorratiaActivity activity;
    private final String message;

    /**
     * The ValidFragment lint check is suppressed because this constructor takes arguments; both
     * fields are set only here.
     */
    public SignInDialog(NorratiaActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(MediaUtils.getStringResource("norratiaSignIn"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebPageHelper.showFragment(activity, new SignInFragment());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
