/*
 * A thin wrapper over one private SharedPreferences file per name, offering reads and writes of
 * strings and longs.
 */
package com.pridalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's private key-value store, one per name.
 */
public class SecurePreferences {

    private final SharedPreferences prefs;

    public SecurePreferences(Context context, String name) {
        // Uses the application context, so holding an instance does not keep an Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background. The new value is readable at once in this
        // process, but it can be lost if the process dies before the write finishes.
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
