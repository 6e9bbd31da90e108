/*
 * run only passes the wrapped task to AdsThreadHelper.runOnMainThread and never calls the task
 * itself.
 */
package com.up.ads.task.runner;

import com.up.ads.util.thread.AdsThreadHelper;

/**
 * A task scheduled on a worker thread's delay that runs on the main thread, where the activity
 * lifecycle callbacks that share its state run.
 */
public class DelayedRunner implements Runnable {
    private final Runnable task;

    public DelayedRunner(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        AdsThreadHelper.runOnMainThread(task);
    }
}
