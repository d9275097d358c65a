/*
 * Holds the app-wide thread pool as a singleton; BaseApp creates it during initialization, and its
 * startup tasks other than task 0 run on the pool.
 */
package com.selbezo.base;

import java.util.concurrent.ExecutorService;

public class ExecutorEngine {
    private static ExecutorService executor;
    private static ExecutorEngine instance;
    @SuppressWarnings("unused")
    private BaseApp app;

    public static synchronized void create(BaseApp app) {
        // Later calls keep the first pool and engine, and the app passed to them is ignored;
        // getInstance throws until the first call.
        if (instance == null) {
            executor = NamedThreadPool.newExecutor("SelbeZo-Engine", false);
            instance = new ExecutorEngine(app);
        }
    }

    public static ExecutorEngine getInstance() {
        if (instance == null) {
            throw new RuntimeException("Engine not created");
        }
        return instance;
    }

    private ExecutorEngine(BaseApp app) {
        this.app = app;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
