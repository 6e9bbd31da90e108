/*
 * Reads booleans from the private shared-preferences file named by NAME, looking the file up
 * through the given context on each call.
 */
package com.up.ads.config.prefs;

import android.content.Context;

/**
 * The ad SDK's stored settings (false until set).
 */
public class ConfigPreferences {
    private static final String NAME = "up_ads_config";

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
