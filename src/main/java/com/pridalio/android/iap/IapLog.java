/*
 * Forwards each call unchanged to the ToastLog method of the same level, so ToastLog's one
 * threshold filters IAP messages too; there is no verbose level.
 */
package com.pridalio.android.iap;

import com.pridalio.android.ToastLog;

/**
 * The IAP's log: {@link ToastLog}, so that ToastSdk's debug mode governs it too.
 */
public final class IapLog {
    private IapLog() {
    }

    public static void d(String tag, String msg) {
        ToastLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        ToastLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        ToastLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        ToastLog.e(tag, msg);
    }
}
