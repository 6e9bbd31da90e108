/*
 * Thin wrappers over android.util.Log that tag every message "UPAds". Policy warnings get the tag
 * "UPAds-policy" so they can be filtered on their own.
 */
package com.up.ads.tool;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "UPAds";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    /** Warns that a setting (COPPA, bidding) keeps a network from loading or showing. */
    public static void cpLogW(String message) {
        Log.w(TAG + "-policy", message);
    }
}
