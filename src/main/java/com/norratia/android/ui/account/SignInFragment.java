/*
 * Builds a sign-in form in code and exchanges the typed name and password for a token. signIn()
 * checks the input and the network, disables the button and runs an AuthTokenTask with this
 * fragment as listener. onAuthTokenSuccess stores the name, the token and the user, marks the
 * account signed in with the auth center and pops the screen. onAuthTokenFailure re-enables the
 * button and shows an error. A separate button opens ForgotPasswordFragment.
 */
package com.norratia.android.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.core.fragment.BaseFragment;
import app.media.util.MediaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.AuthTokenModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.share.NorratiaShareTarget;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.task.AuthTokenTask;

/**
 * Sign-in to the SDK account with a user name (or email) and password. On success the name,
 * token and user are stored, the account is announced as signed in and the screen closes.
 */
public final class SignInFragment extends BaseFragment implements AuthTokenTask.AuthTokenListener {
    private EditText usernameField;
    private EditText passwordField;
    private Button signInButton;
    /**
     * The current sign-in task, kept so a new attempt or onDestroyView can cancel it.
     */
    private AuthTokenTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setBackgroundColor(Color.WHITE);
        int padding = MediaUtils.dpToPx(16, getActivity());
        form.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(getActivity());
        title.setText(MediaUtils.getStringResource("norratiaSignIn"));
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        form.addView(title);

        usernameField = new EditText(getActivity());
        usernameField.setHint(MediaUtils.getStringResource("norratiaEnterUsernameOrEmail"));
        usernameField.setSingleLine(true);
        form.addView(usernameField);

        passwordField = new EditText(getActivity());
        passwordField.setHint(MediaUtils.getStringResource("norratiaPasswordEnter"));
        // The password variation masks the typed characters.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(passwordField);

        signInButton = new Button(getActivity());
        signInButton.setText(MediaUtils.getStringResource("norratiaSignIn"));
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        form.addView(signInButton);

        Button forgotButton = new Button(getActivity());
        forgotButton.setText(MediaUtils.getStringResource("norratiaResetPassword"));
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageHelper.showFragment(getBaseActivity(), new ForgotPasswordFragment());
            }
        });
        form.addView(forgotButton);
        return form;
    }

    /**
     * Input is checked before the network, so a blank field always gets the credentials message,
     * even offline. The name is trimmed, but the password is sent exactly as typed, spaces
     * included.
     */
    private void signIn() {
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            new ErrorDialog().setMessage(MediaUtils.getStringResource("norratiaInvalidUsernameOrPassword"))
                    .show(getActivity().getSupportFragmentManager(), null);
            return;
        }
        if (!MediaUtils.isNetworkConnected()) {
            new NoConnectionDialog().show(getActivity().getFragmentManager(), null);
            return;
        }
        // The button stays disabled until a callback re-enables it. Any older task is cancelled
        // before the new one starts.
        signInButton.setEnabled(false);
        if (task != null) {
            task.cancel(true);
        }
        task = new AuthTokenTask(this);
        // Name and password are passed as the task's execute arguments, in that order.
        task.execute(username, password);
    }

    /**
     * Requires token.user to be set. Its username and the token are written under NorratiaUsername
     * and NorratiaAuthToken, and apply() saves them asynchronously.
     */
    @Override
    public void onAuthTokenSuccess(AuthTokenModel token) {
        signInButton.setEnabled(true);
        Norratia.getSharedPreferences().edit()
                .putString("NorratiaUsername", token.user.username)
                .putString("NorratiaAuthToken", token.token)
                .apply();
        NorratiaShareTarget.saveUser(token.user);
        MediaUtils.hideKeyboard(getActivity(), passwordField);
        // Marks the "Norratia" account signed in with the auth center before the screen closes.
        Norratia.getAuthCenter().setLoggedIn("Norratia", true);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onAuthTokenFailure(StatusModel status) {
        signInButton.setEnabled(true);
        // Only the invalid-credentials status gets its own message. Any other status is shown as a
        // connection problem.
        String message = StatusModel.ERROR_CODE_INVALID_CREDENTIALS.equals(status)
                ? MediaUtils.getStringResource("norratiaInvalidUsernameOrPassword")
                : MediaUtils.getStringResource("norratiaCheckInternetConnection");
        new ErrorDialog().setMessage(message).show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending sign-in is cancelled when the view goes away, since both callbacks use the
        // activity and the button.
        if (task != null) {
            task.cancel(true);
        }
    }
}
