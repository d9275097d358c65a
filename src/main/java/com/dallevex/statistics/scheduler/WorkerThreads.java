/*
 * Creates three named background HandlerThreads when the class loads and offers static helpers to
 * post work to them. Make runs tasks at once, work takes delayed and removable tasks, and heart
 * hands out its Handler directly. The tasks on any one thread run one at a time.
 */
package com.dallevex.statistics.scheduler;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 内部的工作线程类
 *
 */
public class WorkerThreads {

    private static final HandlerThreadWrapper makeThread = new HandlerThreadWrapper("Make");
    private static final HandlerThreadWrapper workThread = new HandlerThreadWrapper("work");
    private static final HandlerThreadWrapper heartThread = new HandlerThreadWrapper("heart");

    public static void postMake(Runnable r) {
        makeThread.getHandler().post(r);
    }

    public static void postWorkDelayed(Runnable r, long millis) {
        workThread.getHandler().postDelayed(r, millis);
    }

    public static void removeWork(Runnable r) {
        // Removes only pending posts of this exact Runnable instance from the work thread's queue.
        workThread.getHandler().removeCallbacks(r);
    }

    public static Handler getHeartHandler() {
        return heartThread.getHandler();
    }

    private static class HandlerThreadWrapper {
        private HandlerThread thread;
        private Handler handler;

        public HandlerThreadWrapper(String tag) {
            this(tag, null);
        }

        /**
         * Starts the thread before asking for its Looper, because getLooper waits until a started
         * thread has one. Each thread runs at maximum priority and is named "StatisticsThread-"
         * plus the tag.
         */
        public HandlerThreadWrapper(String tag, Handler.Callback callback) {
            thread = new HandlerThread("StatisticsThread-" + tag);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
            handler = new Handler(thread.getLooper(), callback);
        }

        public Handler getHandler() {
            return handler;
        }

    }
}
