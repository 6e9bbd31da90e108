/*
 * Gives the install one fixed report id. The first getUuid call makes a random UUID and stores it
 * in a private preferences file, and later calls read the same value back from there.
 */
package com.zaltavik.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltavik.analysis.settings.SettingsValidator;

import java.util.UUID;

/**
 * The install's id for purchase reports: a random UUID made on first use and kept in the app's own
 * preferences, so it holds before the analysis SDK is initialised too.
 */
public class UuidHelper {

    private final SharedPreferences prefs;

    public UuidHelper(Context context) {
        prefs = context.getSharedPreferences(SettingsValidator.PREFS_PREFIX + SettingsValidator.REPORT_UUID, Context.MODE_PRIVATE);
    }

    public String getUuid() {
        String uuid = prefs.getString(SettingsValidator.REPORT_UUID, null);
        // An empty stored value counts as missing, so it is replaced by a new id, as null is.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(SettingsValidator.REPORT_UUID, uuid).apply();
        }
        return uuid;
    }
}
