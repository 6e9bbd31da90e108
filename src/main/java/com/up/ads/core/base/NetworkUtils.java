/*
 * Collects device and app values for ad-server calls. Version name, version code and OS version
 * come from DeviceInfo2, the android id from secure settings, language and country from the
 * resource configuration's locale, and the network type from ConnectivityManager.
 * getRequestHeaders bundles five of these into the headers that ReportManager sends with each
 * report. Every getter reads live state on each call and nothing is cached.
 */
package com.up.ads.core.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.zaltavik.analysis.utils.DeviceInfo2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The device and app values that the ad server calls send.
 */
public class NetworkUtils {
    /** The headers of every ad-server call (the stand-in server reads the country from them). */
    public static Map<String, String> getRequestHeaders(Context context) {
        // A new map is built on each call, so a caller may change it without affecting later
        // requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Package", context.getPackageName());
        headers.put("X-App-Version", getAppVersionName(context));
        headers.put("X-Os-Version", getOsVersion());
        headers.put("X-Language", getLanguage(context));
        headers.put("X-Country", getCountry(context));
        return headers;
    }

    public static String getAppVersionName(Context context) {
        return DeviceInfo2.getVersionName(context);
    }

    public static int getAppVersionCode(Context context) {
        return DeviceInfo2.getVersionCode(context);
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id becomes an empty string, so callers never get null.
        return id == null ? "" : id;
    }

    public static String getLanguage(Context context) {
        return locale(context).getLanguage();
    }

    public static String getCountry(Context context) {
        return locale(context).getCountry();
    }

    private static Locale locale(Context context) {
        // Reads the app's resource configuration, so the result follows the locale the app's
        // resources use, which can differ from the JVM default locale.
        return context.getResources().getConfiguration().locale;
    }

    public static String getOsVersion() {
        return DeviceInfo2.getOsVersion();
    }

    /** @return "wifi", "mobile", another network's type name, or "none" */
    public static String getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing manager and a missing active network end in "none".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Other network types use their type name in lower case, e.g. "ETHERNET" becomes
        // "ethernet"; Locale.US keeps the lowering independent of the device language.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : info.getTypeName().toLowerCase(Locale.US);
    }
}
