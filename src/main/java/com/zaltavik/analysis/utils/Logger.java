/*
 * Debug logging gated on two static flags that are read on every call, so switching either on
 * takes effect at once; log is only an alias of debug.
 */
package com.zaltavik.analysis.utils;

import android.util.Log;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;

/**
 * The SDK's log, written only while a debug switch is on.
 */
public class Logger {
    private static final String TAG = "AnalysisSDK";

    public static void log(String message) {
        debug(message);
    }

    public static void debug(String message) {
        if (ALYSDKConstant.debug || ALYSDKConstant.debugMode) {
            Log.d(TAG, message);
        }
    }
}
