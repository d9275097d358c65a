/*
 * Tracks HttpAsyncTask instances that are running or waiting and starts them through
 * AsyncTask.execute. Each finished or cancelled task calls onTaskFinished, which removes it and
 * may start the oldest pending task.
 */
package com.belnevik.sdk.kpay.http;

import java.util.concurrent.CopyOnWriteArrayList;

public class TaskDispatcher {
    private static TaskDispatcher instance;

    private CopyOnWriteArrayList<HttpAsyncTask> pendingTasks = null;
    private CopyOnWriteArrayList<HttpAsyncTask> runningTasks = null;
    private int maxConcurrent = 4;

    private TaskDispatcher() {
        pendingTasks = new CopyOnWriteArrayList<HttpAsyncTask>();
        runningTasks = new CopyOnWriteArrayList<HttpAsyncTask>();
    }

    public static TaskDispatcher getInstance() {
        if (instance == null) {
            synchronized (TaskDispatcher.class) {
                if (instance == null) {
                    instance = new TaskDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the task at once and records it as running; null is ignored.
     */
    public void enqueue(HttpAsyncTask task) {
        if (task == null)
            return;
        task.setState(1);
        runningTasks.add(task);
        task.execute();
    }

    public void onTaskFinished(HttpAsyncTask task) {
        if (task == null)
            return;

        runningTasks.remove(task);
        // At most one pending task starts per finished task: with maxConcurrent 4 and 4 running,
        // one finishing leaves 3, which is below 4, so the first pending task starts.
        if (pendingTasks.size() > 0 && runningTasks.size() < maxConcurrent) {
            HttpAsyncTask t = pendingTasks.remove(0);
            t.setState(1);
            runningTasks.add(t);
            t.execute();
        }
    }
}
