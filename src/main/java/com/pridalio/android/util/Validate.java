/*
 * Static precondition checks that throw with the caller's own message: IllegalArgumentException
 * for bad arguments and IllegalStateException for the wrong thread.
 */
package com.pridalio.android.util;

import android.os.Looper;
import android.text.TextUtils;

/**
 * Argument and thread checks that throw with the caller's message.
 */
public final class Validate {

    private Validate() {
    }

    /**
     * @throws IllegalArgumentException when {@code object} is null.
     */
    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalArgumentException when {@code value} is null or empty.
     */
    public static void notNullOrEmpty(String value, String message) {
        // TextUtils.isEmpty treats null and "" as empty but a string of spaces as not empty, so "
        // " passes this check.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalStateException when the calling thread is not the main (UI) thread.
     */
    public static void runningOnUiThread(String message) {
        // Compares the calling thread's looper with the main looper, so a worker thread that has
        // no looper also fails.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
}
