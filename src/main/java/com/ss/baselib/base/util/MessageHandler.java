/*
 * Starts a single HandlerThread on first use and keeps its Handler for the rest of the process.
 * Posted runnables run one after another on that thread, in the order they were posted, and
 * delayed ones wait out their delay first.
 */
package com.ss.baselib.base.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Background work in order on one worker thread; concurrent work goes to the TaskManager pool.
 */
public class MessageHandler {
    private static Handler sHandler;

    /**
     * synchronized so that two threads calling this for the first time cannot start two worker
     * threads. The thread is never quit.
     */
    private static synchronized Handler handler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("MessageHandler");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static void postRunnable(Runnable runnable) {
        handler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMill) {
        handler().postDelayed(runnable, delayMill);
    }

    public static void postRunnableConcurrently(Runnable runnable) {
        // Bypasses the worker thread, so this work has no ordering relative to runnables posted
        // through postRunnable.
        TaskManager.execThreadPoolTask(runnable);
    }
}
