/*
 * Shows the saved account's user name and an editable email address, and sends an email change
 * when the button is pressed. The click handler checks the typed address, disables the button and
 * starts a ChangeEmailTask with the stored old address and the new one. The task's result comes
 * back on the UI thread in onPostExecute. On success the stored user gets the new address and the
 * screen is popped off the back stack; otherwise an error dialog says why.
 */
package com.norratia.android.ui.account;

import android.graphics.Color;
import android.os.AsyncTask;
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

import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.field.ApiPostRequest;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.share.NorratiaShareTarget;
import com.norratia.android.ui.dialog.ErrorDialog;

/**
 * The signed-in account's profile: its user name and a new email address to set.
 */
public final class EditProfileFragment extends BaseFragment {
    private EditText emailField;
    private Button saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved user only fills in the form. When no user is stored, both texts start empty.
        UserModel user = NorratiaShareTarget.getSavedUser();
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setBackgroundColor(Color.WHITE);
        int padding = MediaUtils.dpToPx(16, getActivity());
        form.setPadding(padding, padding, padding, padding);

        TextView name = new TextView(getActivity());
        name.setTextColor(Color.BLACK);
        name.setTextSize(20);
        name.setText(user != null ? user.username : "");
        form.addView(name);

        emailField = new EditText(getActivity());
        emailField.setHint(MediaUtils.getStringResource("norratiaEmailEnter"));
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setText(user != null ? user.email : "");
        form.addView(emailField);

        saveButton = new Button(getActivity());
        saveButton.setText(MediaUtils.getStringResource("norratiaOk"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored user is read again at click time rather than reusing the one from
                // onCreateView, so the old address sent is whatever is stored now. With no stored
                // user it is null.
                UserModel current = NorratiaShareTarget.getSavedUser();
                String newEmail = emailField.getText().toString().trim();
                // This check is loose: after trimming, any text with an '@' passes. So "a@b" is
                // sent, while "ab" or blank input only shows the invalid-email dialog.
                if (newEmail.isEmpty() || !newEmail.contains("@")) {
                    new ErrorDialog().setMessage(MediaUtils.getStringResource("norratiaEmailInvalid"))
                            .show(getActivity().getSupportFragmentManager(), null);
                    return;
                }
                // The button stays disabled until onPostExecute, so repeated taps cannot start
                // overlapping change requests.
                saveButton.setEnabled(false);
                new ChangeEmailTask(current != null ? current.email : null, newEmail).execute();
            }
        });
        form.addView(saveButton);
        return form;
    }

    /**
     * This is a non-static inner class, so it reads saveButton and getActivity() of the fragment
     * that started it.
     */
    final class ChangeEmailTask extends AsyncTask<Void, Void, GenericResponseModel> {
        private final String oldEmail;
        private final String newEmail;

        ChangeEmailTask(String oldEmail, String newEmail) {
            this.oldEmail = oldEmail;
            this.newEmail = newEmail;
        }

        @Override
        protected GenericResponseModel doInBackground(Void... params) {
            // Runs on the background thread. The response is parsed into a GenericResponseModel,
            // and a null result is handled below as a failure.
            return VideoApi.execute(new ApiPostRequest(oldEmail, newEmail), GenericResponseModel.class);
        }

        @Override
        protected void onPostExecute(GenericResponseModel model) {
            // The fragment may have been detached while the request ran. In that case there is no
            // activity for dialogs or the back stack, and the result is dropped.
            if (getActivity() == null) {
                return;
            }
            saveButton.setEnabled(true);
            // Only a non-null model whose status equals ERROR_CODE_OK counts as success.
            if (model != null && model.status != null && model.status.equals(StatusModel.ERROR_CODE_OK)) {
                UserModel user = NorratiaShareTarget.getSavedUser();
                // The local copy is updated only when a user is stored; the screen closes either
                // way.
                if (user != null) {
                    user.email = newEmail;
                    NorratiaShareTarget.saveUser(user);
                }
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                // A null model and any status other than email-taken both end up as the connection
                // message.
                String message = StatusModel.INVALID_CODE_EMAIL_TAKEN.equals(model != null ? model.status : null)
                        ? MediaUtils.getStringResource("norratiaEmailInUse")
                        : MediaUtils.getStringResource("norratiaCheckInternetConnection");
                new ErrorDialog().setMessage(message).show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }
}
