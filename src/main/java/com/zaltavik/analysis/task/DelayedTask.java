/*
 * Indirection for Handler posting: the posted object stays fixed while the work it runs can be
 * swapped.
 */
package com.zaltavik.analysis.task;

/**
 * A Runnable whose work can be set after it is made, so the same object can be posted to and
 * removed from a Handler.
 */
public class DelayedTask implements Runnable {

    private Runnable task;

    public DelayedTask() {
    }

    public DelayedTask(Runnable task) {
        this.task = task;
    }

    public void setTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        // With no task set, running does nothing; a task replaced after posting runs in place of
        // the old one.
        if (task != null) {
            task.run();
        }
    }
}
