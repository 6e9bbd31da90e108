/*
 * Looks up the client class and its methods by reflection, so the code runs whether or not the
 * library is on the class path. A missing class, a failing call or a null id all produce "".
 */
package com.zaltavik.analysis.utils;

import android.content.Context;

/**
 * Reads the advertising id through Google Play services' AdvertisingIdClient, when the app ships
 * it; "" otherwise.
 */
public class AdvertisingIdUtil {
    public static String getAdvertisingId(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable t) {
            return "";
        }
    }
}
