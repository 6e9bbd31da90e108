/*
 * Reads ANDROID_ID from the secure settings through the context's content resolver, fresh on every
 * call with nothing cached.
 */
package com.pridalio.android.device;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.Nullable;

/**
 * Identifiers of the device.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * @return the device's ANDROID_ID; null or empty when it has none.
     */
    @Nullable
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
