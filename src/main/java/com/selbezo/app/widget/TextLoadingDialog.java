/*
 * Shows a centred loading dialog with an optional message, built from a given layout, and runs a
 * callback once the dialog is dismissed. Only one dialog is kept: a call while one is showing does
 * nothing, and dismiss drops the reference so the next show builds a new dialog.
 */
package com.selbezo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selbezo.util.ArgsCallback;
import com.selbezo.util.StringUtil;

import com.duowan.groundhog.mctools.R;

public class TextLoadingDialog {
    private Activity activity;
    private Dialog dialog;
    private TextView messageView;

    public TextLoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String text) {
        showWithLayout(R.layout.ld_layout, text, null);
    }

    public void showWithLayout(int layoutId, String text, final ArgsCallback callback) {
        try {
            if (dialog != null && dialog.isShowing()) {
                // The message of a dialog that is already showing is left as it was.
                return;
            } else {
                dismiss();

                dialog = new Dialog(activity, R.style.dialog);
                Window win = dialog.getWindow();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.gravity = Gravity.CENTER;

                LayoutInflater inflater = activity.getLayoutInflater();
                final View layout = inflater.inflate(layoutId, null);
                messageView = (TextView) layout.findViewById(R.id.text);
                // The layout may lack the text view; an empty message hides that view instead of
                // showing blank text.
                if (messageView != null) {
                    if (!StringUtil.isEmpty(text)) {
                        messageView.setText(text);
                    } else {
                        messageView.setVisibility(View.GONE);
                    }
                }

                layout.setVisibility(View.VISIBLE);
                win.setAttributes(lp);
                dialog.setContentView(layout);
                dialog.setCanceledOnTouchOutside(false);
                // Fires whenever this dialog is dismissed or cancelled, including through the
                // dismiss method below, so the callback runs however the dialog closed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callback != null) {
                            callback.handle();
                        }
                    }
                });
                dialog.show();
            }

        } catch (Exception e) {
            // An exception while building or showing the dialog is printed instead of being
            // thrown.
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            android.util.Log.i("test5", "dlg is dismiss prev");
            dialog.dismiss();
            android.util.Log.i("test5", "dlg is dismiss next");
        } else {
            android.util.Log.i("test5", "dlg isdismiss is null");
        }
        // Setting the field to null makes the next showWithLayout build a new dialog.
        dialog = null;
    }

}
