/*
 * Builds a vertical list of start buttons; when the version is unsupported, a grey notice takes
 * the place of the plugin button. The chosen flag tells a button close apart from any other close.
 * Each button sets it before dismissing, and the dismiss listener calls onCancel only while it is
 * still false. show clears it, so a reused dialog reports a cancel again. needShow is only stored
 * for callers and is never read here.
 */
package com.duowan.groundhog.mctools.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbezo.model.Constant;

/**
 * Asks how to start the game: with the tool box's plugins, or the plain game. The plugin start
 * is offered only for supported game versions. Closing the dialog without a choice calls onCancel.
 */
public class StartOptionsDialog extends Dialog {

    private final Callback callback;
    /**
     * Starts true; nothing in this class reads it.
     */
    private boolean needShow = true;
    /**
     * True only between a button click and the next show.
     */
    private boolean chosen;

    public StartOptionsDialog(Activity activity, boolean isVersionSupported, Callback callback) {
        super(activity);
        this.callback = callback;
        setTitle("启动游戏");
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        content.setPadding(padding, padding, padding, padding);
        if (isVersionSupported) {
            content.addView(optionButton("启动游戏（加载插件）", Constant.startMcWithPlug));
        } else {
            TextView tip = new TextView(activity);
            tip.setText("当前游戏版本暂不支持加载插件");
            tip.setTextColor(Color.GRAY);
            tip.setGravity(Gravity.CENTER);
            content.addView(tip);
        }
        content.addView(optionButton("直接启动游戏", Constant.startMcInternal));
        setContentView(content);

        // Runs on every close, whether by back, an outside touch or a button, so the chosen flag
        // is what keeps a real choice from also being reported as a cancel.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!chosen && StartOptionsDialog.this.callback != null) {
                    StartOptionsDialog.this.callback.onCancel();
                }
            }
        });
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * startType is final so the click listener can capture it; each button reports its own
     * constant.
     */
    private Button optionButton(String text, final int startType) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so the dismiss listener, which reads it, doesn't report this
                // close as a cancel.
                chosen = true;
                dismiss();
                if (callback != null) {
                    callback.onStartTypeSelected(startType);
                }
            }
        });
        return button;
    }

    @Override
    public void show() {
        // Clears any earlier choice so closing a re-shown dialog without a choice calls onCancel
        // again.
        chosen = false;
        super.show();
    }

    public boolean isNeedShow() {
        return needShow;
    }

    /**
     * false lets the caller start the game without asking.
     */
    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }

    public interface Callback {
        /**
         * startType is Constant.startMcWithPlug or Constant.startMcInternal.
         */
        void onStartTypeSelected(int startType);

        void onCancel();
    }
}
