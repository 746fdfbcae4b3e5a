/*
 * Work goes one of two ways: to a single process-wide ScheduledThreadPoolExecutor, which runs it
 * off the UI thread, or to BaseLibApp.mainHandler, which runs it on the main looper. Pool tasks
 * may run in parallel with each other.
 */
package com.ss.baselib.base.util;

import com.ss.baselib.BaseLibApp;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for background work; UI work is posted on the main looper.
 */
public class TaskManager {
    /**
     * The pool's queue is unbounded, so it never grows beyond these 4 core threads. The threads
     * are daemons, so they do not hold the JVM open at exit.
     */
    private static final ScheduledExecutorService sPool = new ScheduledThreadPoolExecutor(4, r -> {
        Thread thread = new Thread(r, "TaskManager");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * If the callable throws, the Future keeps the exception, and it only surfaces from get().
     */
    public static <T> Future<T> submitTaskOnThreadPool(Callable<T> callable) {
        return sPool.submit(callable);
    }

    public static void execThreadPoolTask(Runnable runnable) {
        sPool.execute(runnable);
    }

    public static void execThreadPoolTaskDelay(Runnable runnable, long delayMillis) {
        sPool.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void execTaskOnUIThread(Runnable runnable) {
        BaseLibApp.mainHandler.post(runnable);
    }

    public static void execTaskOnUIThreadDelay(Runnable runnable, long delayMillis) {
        BaseLibApp.mainHandler.postDelayed(runnable, delayMillis);
    }
}
