/*
 * Posts each toast to the main looper, so callers on worker threads can show messages.
 */
package com.melvator.boxgamenative.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread (posted to the main thread).
 */
public class ToastUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final String msg, final int duration) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // duration is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
                // Toast.LENGTH_LONG.
                Toast.makeText(context.getApplicationContext(), msg, duration).show();
            }
        });
    }
}
