/*
 * Lazily creates two shared executors: a single thread for work that must run in submission order,
 * and a three-thread pool for parallel work. Every method synchronizes on the class, so creating
 * and stopping the executors cannot race.
 */
package com.melvator.boxgamenative.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work of the game hall: a single ordered thread and a small pool; stop() ends both
 * (they are made again on next use).
 */
public class ExecutorUtil {
    private static ExecutorService sSingle;
    private static ExecutorService sFixed;

    public static synchronized void executeSingleThread(Runnable r) {
        if (sSingle == null) {
            sSingle = Executors.newSingleThreadExecutor();
        }
        sSingle.execute(r);
    }

    public static synchronized void executeFixedThread(Runnable r) {
        if (sFixed == null) {
            sFixed = Executors.newFixedThreadPool(3);
        }
        sFixed.execute(r);
    }

    public static synchronized void stop() {
        if (sSingle != null) {
            // shutdownNow interrupts running tasks and drops queued ones. Clearing the field lets
            // the next execute call build a new executor.
            sSingle.shutdownNow();
            sSingle = null;
        }
        if (sFixed != null) {
            sFixed.shutdownNow();
            sFixed = null;
        }
    }
}
