/*
 * Every public overload funnels into the private toast method. It drops a null context or text,
 * then builds and shows the Toast on the main thread, running at once when already there and
 * posting to the shared handler otherwise. Resource ids are resolved to text first, on the calling
 * thread. A y offset other than NO_OFFSET pins the toast to the top centre at that offset.
 */
package com.selbezo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast提示. 任意线程可调用, 非主线程时经 handler 转到主线程显示.
 * 文本或字符串资源; 不给时长时为短时长, showLongToast 为长时长.
 */
public class ToastUtil {

    /**
     * 主线程Handler
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sentinel meaning keep the default gravity; as a result, an offset of exactly -1 can't be
     * requested.
     */
    private static final int NO_OFFSET = -1;

    private static void toast(final Context context, final CharSequence text, final int duration, final int yOffset) {
        if (context == null || text == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Uses the application context so the toast doesn't keep an Activity; falls back
                // to the given context when that is null.
                Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                Toast toast = Toast.makeText(appContext, text, duration);
                if (yOffset != NO_OFFSET) {
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                }
                toast.show();
            }
        };
        // A Toast must be created on a thread with a Looper; checking for the main looper avoids a
        // needless post when already on it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    /**
     * Resolved on the caller's thread; an unknown id throws Resources.NotFoundException here,
     * before toast checks for null.
     */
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

    /**
     * Short duration, at the top centre, yOffset pixels down.
     */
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
}
