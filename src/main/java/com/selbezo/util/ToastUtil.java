package com.selbezo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast提示. 任意线程可调用, 非主线程时经 handler 转到主线程显示.
 * 各种 showXxx 只是同一提示的不同叫法: 文本或字符串资源, 短时长, 名字带 Long 的为长时长.
 */
public class ToastUtil {

    /**
     * 主线程Handler
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private static final int NO_OFFSET = -1;

    private static void toast(final Context context, final CharSequence text, final int duration, final int yOffset) {
        if (context == null || text == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                Toast toast = Toast.makeText(appContext, text, duration);
                if (yOffset != NO_OFFSET) {
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    private static CharSequence text(Context context, int resId) {
        return context == null ? null : context.getText(resId);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        toast(context, text, duration, NO_OFFSET);
    }

    public static void showToast(Context context, int resId, int duration) {
        toast(context, text(context, resId), duration, NO_OFFSET);
    }

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastWithOffset(Context context, CharSequence text, int yOffset) {
        toast(context, text, Toast.LENGTH_SHORT, yOffset);
    }

    public static void showResToastWithOffset(Context context, int resId, int yOffset) {
        toast(context, text(context, resId), Toast.LENGTH_SHORT, yOffset);
    }

    public static void showLongToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showToastDuration(Context context, CharSequence text, int duration) {
        showToast(context, text, duration);
    }

    public static void showToastForDuration(Context context, CharSequence text, int duration) {
        showToast(context, text, duration);
    }

    public static void showToastRes(Context context, int resId, int duration) {
        showToast(context, resId, duration);
    }

    public static void show(Context context, CharSequence text) { showToast(context, text); }
    public static void show(Context context, int resId) { showToast(context, resId); }
    public static void showMessage(Context context, CharSequence text) { showToast(context, text); }
    public static void showMessage(Context context, int resId) { showToast(context, resId); }
    public static void showText(Context context, CharSequence text) { showToast(context, text); }
    public static void showTip(Context context, CharSequence text) { showToast(context, text); }
    public static void showTip(Context context, int resId) { showToast(context, resId); }
    public static void showShort(Context context, CharSequence text) { showToast(context, text); }
    public static void showShort(Context context, int resId) { showToast(context, resId); }
    public static void showShortToast(Context context, CharSequence text) { showToast(context, text); }
    public static void showShortToast(Context context, int resId) { showToast(context, resId); }
    public static void showNotice(Context context, CharSequence text) { showToast(context, text); }
    public static void showNotice(Context context, int resId) { showToast(context, resId); }
    public static void showError(Context context, CharSequence text) { showToast(context, text); }
    public static void showErrorToast(Context context, CharSequence text) { showToast(context, text); }
    public static void showTextToast(Context context, CharSequence text) { showToast(context, text); }
    public static void showToastText(Context context, CharSequence text) { showToast(context, text); }
    public static void showTextMessage(Context context, CharSequence text) { showToast(context, text); }
    public static void showMessageToast(Context context, CharSequence text) { showToast(context, text); }
    public static void showResultToast(Context context, CharSequence text) { showToast(context, text); }
    public static void showHintToast(Context context, CharSequence text) { showToast(context, text); }
    public static void showAppToast(Context context, CharSequence text) { showToast(context, text); }
    public static void showDownloadToast(Context context, CharSequence text) { showToast(context, text); }
    public static void showInActivity(Context context, CharSequence text) { showToast(context, text); }
    public static void makeText(Context context, CharSequence text) { showToast(context, text); }
    public static void makeToast(Context context, CharSequence text) { showToast(context, text); }
    public static void d(Context context, CharSequence text) { showToast(context, text); }
    public static void showToastRes(Context context, int resId) { showToast(context, resId); }
    public static void showResToast(Context context, int resId) { showToast(context, resId); }
    public static void showRes(Context context, int resId) { showToast(context, resId); }
    public static void showTextRes(Context context, int resId) { showToast(context, resId); }
    public static void showMessageRes(Context context, int resId) { showToast(context, resId); }
    public static void showResMessage(Context context, int resId) { showToast(context, resId); }
    public static void showResource(Context context, int resId) { showToast(context, resId); }
    public static void showToastById(Context context, int resId) { showToast(context, resId); }
    public static void showToastResId(Context context, int resId) { showToast(context, resId); }
    public static void showShortRes(Context context, int resId) { showToast(context, resId); }
}
