/*
 * Builds thread pools whose worker threads are renamed after the pool and the task they are about
 * to run. newExecutor sizes the core from the CPU count, hands tasks straight to threads through a
 * SynchronousQueue, and wraps the pool so callers cannot reconfigure it. The factory gives every
 * thread maximum priority and the daemon flag passed in.
 */
package com.selbezo.base;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadPool extends ThreadPoolExecutor {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private final String namePrefix;
    /**
     * Counts tasks, not threads: it rises on every beforeExecute, so a reused thread gets a new
     * number each time.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    public NamedThreadPool(String namePrefix, int coreSize, int maxSize,
                           BlockingQueue<Runnable> workQueue, boolean daemon) {
        // Threads above the core size end after 60 seconds idle.
        super(coreSize, maxSize, 60L, TimeUnit.SECONDS, workQueue, new DaemonThreadFactory(daemon));
        this.namePrefix = namePrefix;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        String orig = null;
        if (r instanceof Thread) {
            orig = ((Thread) r).getName();
        }
        // Renames the worker before each task, for example "SelbeZo-Engine-thread-3-@1234", using
        // the task's hash code unless the task is itself a Thread.
        t.setName(namePrefix + "-thread-" + threadCounter.getAndIncrement() + "-"
                + (orig == null ? "@" + r.hashCode() : orig));
    }

    public static ExecutorService newExecutor(String poolName, boolean daemon) {
        // Core threads are twice the CPU count, capped at 6; for example, 2 CPUs give 4 and 4 CPUs
        // give 6.
        int size = Math.min(CPU_COUNT * 2, 6);
        // A SynchronousQueue holds no tasks, so each submit goes to an idle thread or starts a new
        // one.
        return Executors.unconfigurableExecutorService(new NamedThreadPool(poolName,
                size, Integer.MAX_VALUE, new SynchronousQueue<Runnable>(), daemon));
    }

    private static final class DaemonThreadFactory implements ThreadFactory {
        private final boolean daemon;
        public DaemonThreadFactory(boolean daemon) {
            this.daemon = daemon;
        }
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(Thread.MAX_PRIORITY);
            t.setDaemon(daemon);
            return t;
        }
    }
}
