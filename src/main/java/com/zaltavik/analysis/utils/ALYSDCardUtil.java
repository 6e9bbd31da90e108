/*
 * Resolves the app-specific external files directory, and returns "" when the context is null or
 * external storage is unavailable.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;

import java.io.File;

public class ALYSDCardUtil {
    /** The app's folder on external storage, where the debug flag file may be put; "" if none. */
    public static String getExternalSDPath(Context context) {
        File dir = context == null ? null : context.getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath();
    }
}
