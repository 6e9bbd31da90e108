/*
 * Reads the country of the default locale, which can differ from the SIM country that
 * TelephonyInfo reports.
 */
package com.pridalio.android.util;

import java.util.Locale;

/**
 * The device's locale.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * @return the country code of the default locale, empty when it has none.
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
