/*
 * Base for queues that run their work on a dedicated looper thread. Subclasses get the queue
 * contents and flags, plus a read-write lock for guarding them.
 */
package com.zaltavik.analysis.store.event;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A queue worked off on the instance's own background thread (uploads block on it).
 */
public abstract class BackgroundQueue<T> {
    protected List<T> queue = new ArrayList<T>();
    protected boolean executing;
    protected boolean scheduled;
    protected Handler mHandler;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    protected BackgroundQueue() {
        // Each instance starts its own thread, named after the concrete subclass; nothing here
        // ever quits it.
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    protected void lockRead() {
        lock.readLock().lock();
    }

    protected void unlockRead() {
        lock.readLock().unlock();
    }

    /**
     * Pair every lock with an unlock in finally. A thread that holds the read lock and asks for
     * the write lock blocks forever, because ReentrantReadWriteLock does not upgrade locks.
     */
    protected void lockWrite() {
        lock.writeLock().lock();
    }

    protected void unlockWrite() {
        lock.writeLock().unlock();
    }
}
