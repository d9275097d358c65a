/*
 * Shows a modal dialog with a circular progress view and a line of text, and reuses one dialog
 * across calls. Calling show while the dialog is up only updates the text and progress; otherwise
 * any old dialog is dropped and a new one is built. dismiss clears the field, so the next show
 * builds a new dialog.
 */
package com.selbezo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.duowan.groundhog.mctools.R;

public class CircularLoadingDialog
{
    private Activity activity;
    private Dialog dialog;
    private CircularProgressView progressView;

    public CircularLoadingDialog(Activity activity)
    {
        this.activity = activity;
    }

    public void show(int progress, String textStr)
    {
        try
        {
            // progressView is assigned together with dialog below, so while a dialog is showing,
            // the view to update is the one inside it.
            if (dialog != null && dialog.isShowing())
            {
                progressView.setTextStr(textStr);
                progressView.setProgress(progress);
            }
            else
            {
                // Clears a dialog that exists but is no longer showing, so the new one replaces
                // it.
                dismiss();

                dialog = new Dialog(activity, R.style.dialog);
                Window win = dialog.getWindow();
                win.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = win.getAttributes();
                // Width fills the screen and height follows the content; the zero decor padding
                // set above keeps the full width from being inset.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                win.setAttributes(lp);

                LayoutInflater inflater = activity.getLayoutInflater();
                final View layout = inflater.inflate(R.layout.circluar_loading_layout, null);
                progressView = (CircularProgressView) layout.findViewById(R.id.circular_view);
                progressView.setTextStr(textStr);
                progressView.setProgress(progress);
                layout.setVisibility(View.VISIBLE);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        // Consumes the event when it is the back key and it is not a repeat; any
                        // other event goes on to the dialog's default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                        {

                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                });
                dialog.setContentView(layout);
                // Back is consumed and outside touches are ignored, so the user cannot close this
                // dialog; code has to call dismiss.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
        catch (Exception e)
        {
            // An exception while building or showing the dialog is printed instead of being passed
            // to the caller.
            e.printStackTrace();
        }
    }

    public void dismiss()
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }
        dialog = null;
    }

}
