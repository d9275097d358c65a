package com.norratia.android.ui.dialog;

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
public class SignInDialog extends DialogFragment {
    public SignInDialog() {
    }

    /**
     * The message goes into the arguments, and the activity is the one the dialog is shown in, so
     * the system can recreate it.
     */
    public SignInDialog(NorratiaActivity activity, String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(MediaUtils.getStringResource("norratiaSignIn"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebPageHelper.showFragment((NorratiaActivity) getActivity(), new SignInFragment());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
