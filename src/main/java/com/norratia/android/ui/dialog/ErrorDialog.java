/*
 * Builder-style dialog fragment. The setters store the texts and the button listener and return
 * this for chaining. onCreateDialog reads those fields to build an AlertDialog, so they must be
 * set before the dialog is shown.
 */
package com.norratia.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import app.media.util.MediaUtils;

/**
 * Error message with an optional title and detail line and one OK button.
 */
public class ErrorDialog extends DialogFragment {
    private String title;
    private String message;
    private String detail;
    private DialogInterface.OnClickListener buttonListener;

    public ErrorDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ErrorDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ErrorDialog setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public ErrorDialog setButtonListener(DialogInterface.OnClickListener listener) {
        this.buttonListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String text = message;
        if (detail != null) {
            // The detail follows the message after a blank line, e.g. "Upload failed" and "Timed
            // out" give "Upload failed\n\nTimed out"; with no message the detail stands alone.
            text = (text == null ? "" : text + "\n\n") + detail;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(text)
                .setPositiveButton(MediaUtils.getStringResource("norratiaOk"), buttonListener);
        // Without a title, the dialog shows only the message and the OK button.
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
