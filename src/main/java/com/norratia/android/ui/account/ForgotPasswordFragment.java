/*
 * Runs a one-field form that takes a username or email. The Done key and the submit button apply
 * the same checks: an empty value shows an error on the field, no network shows a connection
 * dialog, and otherwise a MarkReadTask is started with the value after any earlier one is
 * cancelled. A failure shows an error dialog built from the returned status. A success shows a
 * dialog whose button closes this screen, and onDestroyView cancels any task still pending.
 */
package com.norratia.android.ui.account;

import sdk.support.core.app.BaseFragment;
import app.media.util.MediaUtils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.helpers.DisplayFormatter;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.task.MarkReadTask;

public final class ForgotPasswordFragment extends BaseFragment implements MarkReadTask.MarkReadListener {

    private EditText usernameOrEmailField;
    private View fragmentView;
    /**
     * Holds the latest request only; it is replaced on each submission.
     */
    private MarkReadTask resetTask;

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        fragmentView = inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_fragment_forgot_password"),
                container, false);
        usernameOrEmailField = (EditText) fragmentView.findViewById(MediaUtils.getResourceId("id", "usernameOrEmail"));

        WebPageHelper.setHeaderTitle(fragmentView, MediaUtils.getStringResource("norratiaResetPassword"));

        usernameOrEmailField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

                // Only the Done action submits, and the listener returns true for every action so
                // none reach the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final String usernameOrEmail = usernameOrEmailField.getText().toString();
                    if (usernameOrEmail.length() == 0) {
                        usernameOrEmailField.setError(MediaUtils.getStringResource("norratiaEnterUsernameOrEmail"));
                    } else if (!MediaUtils.isNetworkConnected()) {
                        NoConnectionDialog noConnectionDialog = new NoConnectionDialog();
                        noConnectionDialog.show(getActivity().getFragmentManager(), null);
                    } else {
                        // attempt network request
                        if (resetTask != null) {
                            resetTask.cancel(true);
                        }
                        resetTask = new MarkReadTask(ForgotPasswordFragment.this);
                        resetTask.execute(usernameOrEmail);
                    }
                }
                return true;
            }
        });

        Button submitButton = (Button) fragmentView.findViewById(MediaUtils.getResourceId("id", "resetPassword"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String usernameOrEmail = usernameOrEmailField.getText().toString();
                if (usernameOrEmail.length() == 0) {
                    usernameOrEmailField.setError(MediaUtils.getStringResource("norratiaEnterUsernameOrEmail"));
                } else if (!MediaUtils.isNetworkConnected()) {
                    NoConnectionDialog noConnectionDialog = new NoConnectionDialog();
                    noConnectionDialog.show(getActivity().getFragmentManager(), null);
                } else {
                    // attempt network request
                    if (resetTask != null) {
                        resetTask.cancel(true);
                    }
                    resetTask = new MarkReadTask(ForgotPasswordFragment.this);
                    resetTask.execute(usernameOrEmail);
                }
            }
        });

        return fragmentView;
    }

    @Override
    public final void onMarkReadFailure(final StatusModel status) {
        Norratia.NorratiaLog.debug("Something when wrong when resetting password.");
        if (status != null) {
            Norratia.NorratiaLog.debug("    status_code: " + status.status_code);
            Norratia.NorratiaLog.debug("    status_reason: " + status.status_reason);
        }

        // A null status is treated as a connection problem. A status with no formatted message
        // falls back to the try-again text.
        String message = MediaUtils.getStringResource("norratiaCheckInternetConnection");
        if (status != null) {
            message = DisplayFormatter.getStatusMessage(status);
            if (message == null) {
                message = MediaUtils.getStringResource("norratiaTryAgainLater");
            }
        }
        final ErrorDialog errorDialog = new ErrorDialog();
        errorDialog.setTitle(MediaUtils.getStringResource("norratiaEmailNotSent")).setMessage(message).show(
                getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public final void onMarkReadSuccess() {
        final ErrorDialog dialog = new ErrorDialog();
        // The back-stack pop runs only from the dialog button, so the screen closes after the user
        // acknowledges the result.
        dialog.setTitle(MediaUtils.getStringResource("norratiaEmailSent"))
                .setMessage(MediaUtils.getStringResource("norratiaWeveEmailedYou"))
                .setButtonListener(new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }).show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending request whose callback would show dialogs through this fragment's
        // activity.
        if (resetTask != null) {
            resetTask.cancel(true);
        }
    }

}
