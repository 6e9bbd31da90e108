/*
 * Reads the SIM provider's country code from the telephony service.
 */
package com.pridalio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Values of the device's telephony.
 */
public final class TelephonyInfo {

    private TelephonyInfo() {
    }

    /**
     * @return the ISO country code of the SIM provider, empty when unknown.
     */
    public static String getSimCountryIso(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a telephony service and a null answer both give an empty string, so
        // callers never receive null.
        String iso = manager != null ? manager.getSimCountryIso() : null;
        return iso != null ? iso : "";
    }
}
