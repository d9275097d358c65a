/*
 * Runs a sign-up form with username, password and email fields. Each field is checked locally when
 * it loses focus. Username and email that pass are also sent to an ItemActionTask, and a server
 * rejection comes back through onItemActionFailure as an error on that field. The create button or
 * the keyboard's Done action calls attemptCreateProfile, which re-checks everything, asks the user
 * to confirm the email and then starts a CreateAccountTask. That task answers through
 * onProfileCreated, which saves the session and closes the screen, or through
 * onCreateProfileError. Each task field keeps at most one task, and onDestroyView cancels all of
 * them.
 */
package com.norratia.android.ui.account;

import sdk.support.core.app.BaseFragment;
import app.media.util.MediaUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norratia.android.Norratia;
import com.norratia.android.server.model.field.FieldType;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.helpers.DisplayFormatter;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.task.CreateAccountTask;
import com.norratia.android.ui.task.ItemActionTask;

@SuppressLint("ClickableViewAccessibility")
public final class CreateProfileFragment extends BaseFragment
        implements CreateAccountTask.CreateAccountListener, ItemActionTask.ItemActionListener {

    /**
     * The inflated root is kept so the result callbacks can show and hide the loading overlay on
     * its parent.
     */
    private View view;

    private EditText usernameField;
    private EditText passwordField;
    private EditText emailField;
    private Button createButton;

    /**
     * Each task field stays null until its first run and is replaced on every new request, so it
     * always points at the latest task for that purpose.
     */
    private ItemActionTask usernameTask = null;
    private ItemActionTask emailTask = null;
    private CreateAccountTask createTask = null;

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        view = inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_fragment_create_profile"), container, false);

        // agreement blurb
        TextView privacyText = (TextView) view.findViewById(MediaUtils.getResourceId("id", "privacyAndTerms"));
        String blurb = MediaUtils.getStringResource("norratiaAgreementBlurb");
        String privacy = MediaUtils.getStringResource("norratiaPrivacyPolicy");
        String terms = MediaUtils.getStringResource("norratiaTermsOfService");

        // These offsets locate each phrase inside the blurb, so only those words become links; a
        // phrase of length 14 found at index 30 is spanned over characters 30 to 44.
        int privIndex = blurb.indexOf(privacy);
        int termIndex = blurb.indexOf(terms);
        ClickableSpan pSpan = new URLSpan("https://www.sdkvendor.example/app/v2/legal/privacy/");
        ClickableSpan tSpan = new URLSpan("https://www.sdkvendor.example/app/v2/legal/tos/");

        SpannableStringBuilder ssb = new SpannableStringBuilder(blurb);
        ssb.setSpan(pSpan, privIndex, privIndex + privacy.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(tSpan, termIndex, termIndex + terms.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        privacyText.setText(ssb, TextView.BufferType.SPANNABLE);
        // Taps on a URLSpan open its link only while LinkMovementMethod is the text view's
        // movement method.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        // title
        WebPageHelper.setHeaderTitle(view, MediaUtils.getStringResource("norratiaCreateProfile"));

        // username
        usernameField = (EditText) view.findViewById(MediaUtils.getResourceId("id", "username"));
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Checks run only when focus leaves the field, so errors are not raised on every
                // keystroke.
                if (!hasFocus) {
                    final String username = usernameField.getText().toString();
                    // The server check runs only after the local length rules pass, and the
                    // field's old error is cleared first so a stale server message does not stay
                    // visible.
                    if (validateUsername(username) && MediaUtils.isNetworkConnected()) {
                        usernameField.setError(null);
                        // check usage
                        if (MediaUtils.isNetworkConnected()) {
                            // Any earlier username check is cancelled before a new one starts, so
                            // at most one is held at a time.
                            if (usernameTask != null) {
                                usernameTask.cancel(true);
                            }
                            usernameTask = new ItemActionTask(CreateProfileFragment.this, FieldType.USERNAME);
                            usernameTask.execute(username);
                        }
                    }
                }
            }
        });

        // password
        passwordField = (EditText) view.findViewById(MediaUtils.getResourceId("id", "password"));
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    final String password = passwordField.getText().toString();
                    // The password is checked locally only; no server request is made for it.
                    validatePassword(password);
                }
            }
        });

        // email
        emailField = (EditText) view.findViewById(MediaUtils.getResourceId("id", "email"));
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    final String email = emailField.getText().toString();
                    if (validateEmail(email)) {
                        if (MediaUtils.isNetworkConnected()) {
                            if (emailTask != null) {
                                emailTask.cancel(true);
                            }
                            emailTask = new ItemActionTask(CreateProfileFragment.this, FieldType.EMAIL);
                            emailTask.execute(email);
                        }
                    }
                }
            }
        });
        emailField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only the Done action submits. attemptCreateProfile runs validateEmail again
                // anyway, so this check just skips the confirm flow when the email is already
                // invalid.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final String username = usernameField.getText().toString();
                    final String password = passwordField.getText().toString();
                    final String email = emailField.getText().toString();
                    if (validateEmail(email)) {
                        attemptCreateProfile(username, password, email);
                    }
                }
                // Returning true consumes every editor action on this field, including those that
                // are not Done.
                return true;
            }
        });

        // create button
        createButton = (Button) view.findViewById(MediaUtils.getResourceId("id", "createProfile"));
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String username = usernameField.getText().toString();
                final String password = passwordField.getText().toString();
                final String email = emailField.getText().toString();
                attemptCreateProfile(username, password, email);
            }
        });

        return view;
    }

    @Override
    public final void onItemActionFailure(final FieldType field, final StatusModel status) {
        Norratia.NorratiaLog.debug("Something when wrong when validating " + field);
        if (status != null) {
            Norratia.NorratiaLog.debug("    status_code: " + status.status_code);
            Norratia.NorratiaLog.debug("    status_reason: " + status.status_reason);
        }
        // The failing field type picks which input shows the message; a null status is still
        // passed to DisplayFormatter unchanged.
        switch (field) {
        case USERNAME:
            usernameField.setError(DisplayFormatter.getStatusMessage(status));
            break;
        case PASSWORD:
            passwordField.setError(DisplayFormatter.getStatusMessage(status));
            break;
        case EMAIL:
            emailField.setError(DisplayFormatter.getStatusMessage(status));
        }
    }

    @Override
    public final void onCreateProfileError(final StatusModel status) {
        // Removes the overlay that the confirm dialog's Yes branch showed before starting the
        // task.
        WebPageHelper.hideLoading((ViewGroup) view.getParent());
        String msg = MediaUtils.getStringResource("norratiaProfileErrorMessage");
        if (status != null) {
            msg = DisplayFormatter.getStatusMessage(status);
        }
        // A non-null status can still produce no formatted message, so the generic text is applied
        // a second time as a fallback.
        if (msg == null) {
            msg = MediaUtils.getStringResource("norratiaProfileErrorMessage");
        }
        final ErrorDialog errorDialog = new ErrorDialog();
        errorDialog.setTitle(MediaUtils.getStringResource("norratiaProfileErrorTitle")).setMessage(msg)
                .show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public final void onProfileCreated(final UserModel user, final String authToken) {
        WebPageHelper.hideLoading((ViewGroup) view.getParent());
        // The user must be non-null here. The username, the token and the whole model as Gson JSON
        // are stored under three fixed keys, and apply() writes them asynchronously.
        final String username = user.username;
        final SharedPreferences.Editor edit = Norratia.getSharedPreferences().edit();
        edit.putString("NorratiaUsername", username);
        edit.putString("NorratiaAuthToken", authToken);
        edit.putString("NorratiaUserModel", new Gson().toJson(user));
        edit.apply();

        MediaUtils.hideKeyboard(getActivity(), emailField);
        // Hiding the keyboard first stops it lingering over the screen that the back-stack pop
        // returns to.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * The form is disabled first so it cannot be submitted twice. Every path re-enables it: a
     * validation failure does so at once, and the confirm dialog does so when it is dismissed.
     */
    final void attemptCreateProfile(final String username, final String password, final String email) {
        setFormEnabled(false);

        // validate fields
        boolean cancel = false;
        // All three validators run with no short-circuit, so every invalid field shows its error
        // in the same pass.
        if (!validateUsername(username)) {
            cancel = true;
        }
        if (!validatePassword(password)) {
            cancel = true;
        }
        if (!validateEmail(email)) {
            cancel = true;
        }

        if (!cancel) {
            // check if we missed some fields
            if (username.length() == 0) {
                usernameField.setError(MediaUtils.getStringResource("norratiaUsernameEnter"));
                cancel = true;
            }
            if (password.length() == 0) {
                passwordField.setError(MediaUtils.getStringResource("norratiaPasswordEnter"));
                cancel = true;
            }
            if (email.length() == 0) {
                emailField.setError(MediaUtils.getStringResource("norratiaEmailEnter"));
                cancel = true;
            }
        }

        if (!cancel) {
            // all fields validate, so now check email is right
            String body = MediaUtils.getStringResource("norratiaEmailEntered").replace("%@", email);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(MediaUtils.getStringResource("norratiaYes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Connectivity is checked again when Yes is pressed, since it may have changed
                    // while the dialog was open.
                    if (!MediaUtils.isNetworkConnected()) {
                        NoConnectionDialog noConnectionDialog = new NoConnectionDialog();
                        noConnectionDialog.show(getActivity().getFragmentManager(), null);
                    } else {
                        WebPageHelper.showLoading((ViewGroup) view.getParent());
                        if (createTask != null) {
                            createTask.cancel(true);
                        }
                        createTask = new CreateAccountTask(CreateProfileFragment.this);
                        createTask.execute(username, password, email);
                    }
                }
            }).setNegativeButton(MediaUtils.getStringResource("norratiaNo"), null)
                    .setTitle(MediaUtils.getStringResource("norratiaEmailCorrect"))
                    .setMessage(body);
            AlertDialog dialog = builder.create();
            // The form is re-enabled on every dismissal, which covers Yes, No and cancelling the
            // dialog, even while a create task is still running.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface d) {
                    setFormEnabled(true);
                }
            });
            dialog.show();
        } else {
            // if validation fails, enable the form again
            setFormEnabled(true);
        }
    }

    /**
     * Accepts a length of 0 or 5 to 15. Lengths 1 to 4 set the minimum-length error, so "abc"
     * fails, and 16 or more sets the maximum-length error. The field's error is always set or
     * cleared as a side effect.
     */
    final boolean validateUsername(final String username) {
        String msg;
        if (username.length() < 5 && username.length() > 0) {
            msg = "norratiaUsernameMinCharacters";
        } else if (username.length() >= 16) {
            msg = "norratiaUsernameMaxCharacters";
        } else {
            usernameField.setError(null);
            return true;
        }
        usernameField.setError(MediaUtils.getStringResource(msg));
        return false;
    }

    /**
     * Accepts a length of 0 or 6 to 30. Lengths 1 to 5 get the minimum error and 31 or more get
     * the maximum error; the field's error is updated either way.
     */
    final boolean validatePassword(final String password) {
        String msg;
        if (password.length() < 6 && password.length() > 0) {
            msg = "norratiaPasswordMinCharacters";
        } else if (password.length() >= 31) {
            msg = "norratiaPasswordMaxCharacters";
        } else {
            passwordField.setError(null);
            return true;
        }
        passwordField.setError(MediaUtils.getStringResource(msg));
        return false;
    }

    /**
     * An empty value is accepted. Any other value must match Android's Patterns.EMAIL_ADDRESS over
     * the whole string.
     */
    final boolean validateEmail(final String email) {
        if (email.length() > 0) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailField.setError(MediaUtils.getStringResource("norratiaEmailInvalid"));
                return false;
            } else {
                emailField.setError(null);
                return true;
            }
        } else {
            emailField.setError(null);
            return true;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The keyboard is hidden through the window's decor view, because this fragment's views
        // are being torn down.
        MediaUtils.hideKeyboard(getActivity().getApplicationContext(), getActivity().getWindow().getDecorView());
        // Cancels every task still held, since their callbacks use this fragment's views.
        if (usernameTask != null) {
            usernameTask.cancel(true);
        }
        if (emailTask != null) {
            emailTask.cancel(true);
        }
        if (createTask != null) {
            createTask.cancel(true);
        }
    }

    /**
     * Toggles the button and all three fields together, so the form is never partly locked.
     */
    private void setFormEnabled(final boolean enabled) {
        createButton.setEnabled(enabled);
        usernameField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        emailField.setEnabled(enabled);
    }

}
