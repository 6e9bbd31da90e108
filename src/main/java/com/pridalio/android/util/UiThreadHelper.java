/*
 * Tells whether the caller is on the main looper's thread, and either fails fast or hands work to
 * that thread through one Handler shared across the process.
 */
package com.pridalio.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread checks and posting to the UI (main) thread.
 * <p>
 * The checks guard the thread a method is annotated to run on: {@link #assertOnUiThread()} is
 * called inside {@code @UiThread} methods and fails when called off the UI thread;
 * {@link #assertNotOnUiThread()} is called inside {@code @WorkerThread} methods (which may block) and
 * fails when called on the UI thread.
 */
public final class UiThreadHelper {

    /**
     * Bound to the main looper when the class loads, so posts always reach the UI thread whichever
     * thread first touches the class.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private UiThreadHelper() {
    }

    /**
     * @throws IllegalStateException when called on the UI thread (guards {@code @WorkerThread} code).
     */
    public static void assertNotOnUiThread() {
        if (isUiThread()) {
            throw new IllegalStateException("Must not be called on the UI thread.");
        }
    }

    /**
     * @throws IllegalStateException when called off the UI thread (guards {@code @UiThread} code).
     */
    public static void assertOnUiThread() {
        if (!isUiThread()) {
            throw new IllegalStateException("Must be called on the UI thread.");
        }
    }

    /**
     * Runs {@code runnable} now when on the UI thread, otherwise posts it to the UI thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the UI thread the runnable runs before this method returns. From any other thread it
        // runs later, so callers must not rely on its effects right after the call.
        if (isUiThread()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    private static boolean isUiThread() {
        // A thread without a looper has a null myLooper() and counts as off the UI thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
