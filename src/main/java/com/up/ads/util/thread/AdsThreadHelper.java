/*
 * Worker tasks share one cached pool of daemon threads. Delayed work waits on a single timer
 * thread and then moves to that pool, so the delay and the task never share a thread. Main-thread
 * work goes through Handlers or a one-shot idle handler on the main looper.
 */
package com.up.ads.util.thread;

import android.os.Handler;
import android.os.Looper;

import com.up.ads.config.AdsConfigManager;
import com.up.ads.sdkcheck.DeviceUtils;
import com.up.ads.util.reflect.ReflectionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The ad SDK's threads: the main thread, and worker threads for network and SDK calls.
 */
public class AdsThreadHelper {
    /**
     * Daemon threads don't keep the process's JVM from ending, and every worker carries the same
     * name.
     */
    private static final ThreadFactory DAEMONS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "UPAds-worker");
            thread.setDaemon(true);
            return thread;
        }
    };
    /**
     * The pool starts a new thread when none is idle and reuses idle ones, so tasks never queue
     * behind each other.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(DAEMONS);
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(DAEMONS);

    /** Runs the task on a worker thread. */
    public static void execute(Runnable task) {
        WORKERS.execute(task);
    }

    /** Runs the task on a worker thread after the delay. */
    public static void runOnWorkThread(final Runnable task, long delayMillis) {
        // The timer thread only waits out the delay; passing the task on to WORKERS keeps a long
        // task from holding up other delayed ones.
        TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Posts the task to the main thread (also from the main thread: it runs after the current message). */
    public static void runOnMainThread(Runnable task) {
        // A new Handler per call, bound to the main looper, so the calling thread needs no looper
        // of its own.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void runOnMainThreadDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    /** Runs the task on the main thread once its queue is idle. */
    public static void postIdleRunnable(final Runnable task) {
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            task.run();
            // Returning false removes the idle handler, so the task runs once and not on every
            // later idle.
            return false;
        });
    }

    public static boolean isMainThread() {
        return DeviceUtils.isMainThread();
    }

    public static boolean isClassPresent(String className) {
        return ReflectionUtils.isExistsClass(className);
    }

    /** In preload mode adapters are kept for the next placement, and their SDK's own state says whether an ad is ready. */
    public static boolean isPreloadMode() {
        return AdsConfigManager.getInstance().preloadMode;
    }
}
