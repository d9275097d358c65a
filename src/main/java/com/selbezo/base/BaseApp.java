/*
 * Runs the app's startup tasks once when the Application is created and tells listeners as each
 * one finishes. onCreate calls onPreInit and then, if shouldInit allows, initialize. initialize
 * creates the executor engine, a main-thread handler and one worker thread, reads the task mask,
 * calls registerTasks, and schedules dispatch after 500 ms. Dispatch starts every task whose bit
 * is set in the mask: task 0 on the worker thread, which then quits, and the others on the
 * engine's pool. Each finished task's bit is set in completedMask on the main thread, and state
 * listeners are notified there.
 */
package com.selbezo.base;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApp extends MultiDexApplication{
    private static Handler mainHandler;
    private HandlerThread workerThread;
    private Handler workerHandler;

    private Runnable dispatchRunnable;
    /**
     * Bit i set means task i is run. completedMask gains bit i when task i finishes, and it is
     * changed only on the main thread.
     */
    private int taskMask;
    private int completedMask;
    private List<OnStateChangedListener> stateListeners;
    protected List<OnTaskCompletedListener> taskListeners;
    private boolean started;

    @Override
    public final void onCreate() {
        super.onCreate();
        onPreInit();
        if (shouldInit()) {
            initialize();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if(stateListeners != null) {
            stateListeners.clear();
        }
    }

    protected void onPreInit() {
    }

    public abstract boolean shouldInit();

    private void quitThread(HandlerThread worker) {
        if (worker != null) {
            try {
                if (Build.VERSION.SDK_INT >= 18) {
                    // quitSafely lets messages already due run before the looper stops; quit drops
                    // the pending ones.
                    worker.quitSafely();
                } else if (Build.VERSION.SDK_INT >= 5) {
                    worker.quit();
                }
            } catch (Exception e) {
                // swallow
            }
        }
    }

    private void initialize() {
        ExecutorEngine.create(this);
        // Created during onCreate, so it posts to the main thread; the completion bits and the
        // listener calls rely on that.
        mainHandler = new Handler();
        workerThread = new HandlerThread("SelbeZo-Worker", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        taskMask = buildTaskMask();
        stateListeners = new ArrayList<OnStateChangedListener>();
        registerTasks();
        scheduleDispatch(500);
    }

    /**
     * A call made before dispatch has run cancels the pending dispatch and restarts the delay;
     * once dispatch has started, the call does nothing. mainHandler must already exist from
     * initialize.
     */
    public void scheduleDispatch(int delay) {
        if (started) {
            return;
        }
        if (dispatchRunnable == null) {
            dispatchRunnable = new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        return;
                    }
                    started = true;
                    // Only tasks below getTaskCount are checked; for example, a mask of 5 (binary
                    // 101) with three tasks starts tasks 0 and 2.
                    for (int i = 0; i < getTaskCount(); i++) {
                        if ((taskMask & (1 << i)) > 0) {
                            launchTask(i);
                        }
                    }
                }
            };
        }
        mainHandler.removeCallbacks(dispatchRunnable);
        mainHandler.postDelayed(dispatchRunnable, delay);
    }

    private void launchTask(final int taskId) {
        final Runnable taskRunner = new Runnable() {
            @Override
            public void run() {
                executeTask(taskId);
                // Completion is posted to the main thread, so completedMask and the listeners are
                // touched only there, whichever thread ran the task.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completedMask |= 1 << taskId;
                        notifyStateListeners(taskId);
                    }
                });
                // Task 0 is the only task the worker thread runs, so the thread quits after it.
                if (taskId == 0) {
                    quitThread(workerThread);
                    workerThread = null;
                    workerHandler = null;
                }
            }
        };
        if (taskId == 0) {
            workerHandler.post(taskRunner);
        } else {
            ExecutorEngine.getInstance().getExecutor().execute(taskRunner);
        }
    }

    private void notifyStateListeners(int taskId) {
        // Listeners receive the finished task id, the completed bits so far and the full task
        // mask, in that argument order.
        if (stateListeners == null || stateListeners.size() < 1) {
            return;
        }
        synchronized (stateListeners) {
            // A copy, as a listener may add or remove listeners (pages it creates) while it is told.
            for (OnStateChangedListener listener : new ArrayList<OnStateChangedListener>(stateListeners)) {
                listener.onStateChanged(taskId, completedMask, taskMask);
            }
        }
    }

    public final void addStateListener(OnStateChangedListener listener) {
        synchronized (stateListeners) {
            if (listener != null && !stateListeners.contains(listener)) {
                stateListeners.add(listener);
                // A listener added after some task has finished is told once on the main thread
                // with task id -1 and the current masks, so it can catch up.
                if (completedMask > 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStateChanged(-1, completedMask, taskMask);
                        }
                    });
                }
            }
        }
    }

    public final void removeStateListener(OnStateChangedListener listener) {
        if (listener != null) {
            stateListeners.remove(listener);
        }
    }

    public final void addTaskListener(OnTaskCompletedListener listener) {
        if (taskListeners == null) {
            taskListeners = new ArrayList<OnTaskCompletedListener>();
        }
        if (listener != null && !taskListeners.contains(listener)) {
            taskListeners.add(listener);
        }
    }

    public final void removeTaskListener(OnTaskCompletedListener listener) {
        if (listener != null && taskListeners != null) {
            taskListeners.remove(listener);
        }
    }

    protected final void notifyTaskCompleted(int taskId) {
        // This class never calls this itself; it runs the task listeners on the caller's thread,
        // separately from the state listeners.
        if (taskListeners == null || taskListeners.size() <= 0) {
            return;
        }
        for (OnTaskCompletedListener listener : taskListeners) {
            listener.onTaskCompleted(taskId);
        }
    }

    public final Handler getMainHandler() {
        return mainHandler;
    }

    public final boolean isAllCompleted() {
        // True once every bit in the mask has completed; with a mask of 0 it is true from the
        // start.
        return completedMask == taskMask;
    }

    public final boolean isTaskDone(int task, int taskExpect) {
        // True when task is the expected id, or, for the catch-up call with a negative taskExpect,
        // when task's bit is already set; after task 1 completes (mask 2), isTaskDone(1, -1) is
        // true.
        return task == taskExpect || (taskExpect < 0 && (((1 << task) & completedMask) > 0));
    }

    public abstract void registerTasks();

    public abstract int buildTaskMask();

    public abstract void executeTask(int taskId);

    public abstract int getTaskCount();

    public interface OnStateChangedListener {
        void onStateChanged(int taskCompleted, int taskMask, int taskAll);
    }

    public interface OnTaskCompletedListener {
        void onTaskCompleted(int task);
    }
}
