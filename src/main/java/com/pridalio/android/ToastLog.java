/*
 * Every level method funnels into println, which drops any message whose Android priority is below
 * the current threshold.
 */
package com.pridalio.android;

import android.util.Log;

/**
 * The SDK's log: {@link Log} filtered by one level, WARN unless debug mode sets DEBUG.
 */
public final class ToastLog {

    private static volatile int logLevel = Log.WARN;

    private ToastLog() {
    }

    /**
     * Takes any Log priority constant. For example, with Log.INFO (4), i, w and e print, while v
     * and d (2 and 3) are dropped. The field is volatile, so other threads see a change at once.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    private static void println(int priority, String tag, String msg) {
        if (priority >= logLevel) {
            Log.println(priority, tag, msg);
        }
    }
}
