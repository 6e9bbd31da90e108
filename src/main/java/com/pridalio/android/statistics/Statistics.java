/*
 * Keeps one counter per key in a private preferences file and logs each new value.
 */
package com.pridalio.android.statistics;

import android.content.Context;

import com.pridalio.android.ToastLog;
import com.pridalio.android.util.SecurePreferences;

/**
 * Usage counters of the SDK, kept on the device.
 */
public final class Statistics {

    private static final String TAG = "ToastStatistics";
    private static final String PREFS_NAME = "com.pridalio.Statistics.Preferences";

    private Statistics() {
    }

    /**
     * Counts one occurrence of {@code key}.
     */
    public static synchronized void record(Context context, String key) {
        // Because the method is synchronized, two threads counting the same key cannot both read
        // the same old value. apply() updates the in-memory preferences at once, so the next read
        // sees the new count. A missing key starts from 0, so the first call stores 1.
        SecurePreferences prefs = new SecurePreferences(context, PREFS_NAME);
        long count = prefs.getLong(key, 0) + 1;
        prefs.putLong(key, count);
        ToastLog.d(TAG, key + " = " + count);
    }

    /**
     * Counts one use of the SDK module {@code module}.
     */
    public static void reportModule(Context context, String module) {
        record(context, "module:" + module);
    }
}
