/*
 * Dialog that inflates a given layout as its content and lets a ViewBinder reach its views and
 * learn when it is dismissed. Touching outside the dialog or pressing back cancels it.
 */
package com.selbezo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 统一处理Dialog显示方式
 */
public class ConfigurableDialog extends Dialog {

    protected ViewBinder binder;

    public ConfigurableDialog(@NonNull Context context, int layoutId, int themeResId) {
        super(context, themeResId);

        init(context, layoutId, -1);
    }

    public void setBinder(ViewBinder binder) {
        this.binder = binder;
        // Binds against the window's decor view, which contains the content view set in init, so
        // the binder can find views from the inflated layout.
        binder.bind(getWindow().getDecorView());
    }

    @Override
    public void dismiss() {
        if (binder != null) {
            binder.onDismissed();
        }
        super.dismiss();
    }

    private void init(Context context, int layoutId, int width) {
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        if (binder != null) {
            binder.bind(contentView);
        }
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        // The constructor passes -1 as the width, so the content uses MATCH_PARENT in both
        // directions.
        this.setContentView(contentView,
                new LinearLayout.LayoutParams(width > 0 ? width : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public static abstract class ViewBinder {

        public abstract void bind(View root);

        public void onDismissed() {
        }
    }
}
