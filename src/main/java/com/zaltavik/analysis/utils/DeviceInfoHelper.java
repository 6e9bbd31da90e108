/*
 * Collects device, app, locale, storage, battery and telephony facts from Android APIs through
 * static helpers, with no mutable state beyond two constants. Most helpers wrap their read in a
 * catch-all Throwable block and fall back to a default (empty string, 0, 0.0 or -1), so callers
 * rarely see exceptions. getDeviceInfoMap is the aggregation point: it calls most local helpers
 * plus DeviceInfo2 and stores every value as a string under a SettingsValidator key. Numbers are
 * stringified with "" + concatenation, so a null from a helper becomes the text "null" there.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.settings.SettingsValidator;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DeviceInfoHelper {
    private static final Uri FACEBOOK_ATTRIBUTION_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    private static final String EMPTY_STRING = "";

    /**
     * Divides by 2^30 (1.073741824E9) and rounds to the nearest whole number, e.g. 1,600,000,000
     * bytes gives 1.49 and so returns 1.
     */
    private static long toGigabytes(double value) {
        return Math.round(value / 1.073741824E9D);
    }

    /**
     * Any Throwable from the lookup, including the not-found exception or a null context, counts
     * as not installed. The GET_ACTIVITIES result is fetched only to test that the lookup
     * succeeds.
     */
    private static boolean isPackageInstalled(String packageName, Context context) {
        boolean found = true;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Throwable t) {
            found = false;
        }
        return found;
    }

    /**
     * Uses the resources' configuration locale, so it can differ from getLocale, which reads the
     * JVM default locale; empty string on failure.
     */
    public static String getLocaleTag(Context context) {
        String tag = EMPTY_STRING;

        try {
            Locale locale = context.getResources().getConfiguration().locale;

            tag = locale.toString();
        } catch (Throwable ignored) {
        }

        return tag;
    }

    /**
     * Stays 0.0 only if reading the density throws, because getDisplayMetrics already swallows its
     * own errors.
     */
    public static double getScreenDensity(Context context) {
        double density = 0.0D;

        try {
            DisplayMetrics metrics = getDisplayMetrics(context);

            density = metrics.density;
        } catch (Throwable ignored) {
        }

        return density;
    }

    public static String getCarrierName(Context context) {
        String carrier = EMPTY_STRING;

        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = telManager.getNetworkOperatorName();
        } catch (Throwable ignored) {
        }

        // TextUtils.isEmpty is true for both null and "", so the result is never empty.
        return TextUtils.isEmpty(carrier) ? "NoCarrier" : carrier;
    }

    /**
     * Unlike most helpers here, this method has no catch block, so a missing service or a null
     * sticky intent propagates as an exception; only a null context is handled, returning 0.
     */
    public static int getBatteryLevel(Context context) {
        if(context == null) {
            return 0;
        }
        // On Lollipop and later the battery service reports the capacity percentage directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns
            // the last broadcast intent without keeping a registration.
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = (new ContextWrapper(context.getApplicationContext())).registerReceiver(null, filter);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Scales raw level to a percentage, e.g. level 45 on scale 50 gives 45 * 100 / 50 =
            // 90; integer division truncates.
            return level * 100 / scale;
        }
    }

    /**
     * Builds a new map on each call; a key collision between SettingsValidator constants would let
     * the later put overwrite the earlier one.
     */
    public static Map<String, String> getDeviceInfoMap(Context context) {
        Map deviceInfoMap = new HashMap();
        deviceInfoMap.put(SettingsValidator.ANALYSIS_ID, DeviceInfo2.getAnalysisId(context));
        deviceInfoMap.put(SettingsValidator.OPEN_ID, DeviceInfo2.getOpenId());
        deviceInfoMap.put(SettingsValidator.DEVICE_ID, DeviceInfo2.getDeviceId(context));


        // Values put without "" + keep a null as null, while the concatenated ones turn null into
        // "null".
        deviceInfoMap.put(SettingsValidator.OS_RELEASE, getOsRelease());

        deviceInfoMap.put(SettingsValidator.TOTAL_MEMORY, "" + DeviceInfo2.getTotalMemory());
        deviceInfoMap.put(SettingsValidator.MANUFACTURER, getManufacturer());
        deviceInfoMap.put(SettingsValidator.APP_VERSION, "" + DeviceInfo2.getVersionName(context));
        deviceInfoMap.put(SettingsValidator.MODEL, DeviceInfo2.getModel());
        deviceInfoMap.put(SettingsValidator.VERSION_CODE, "" + getVersionCode(context));
        deviceInfoMap.put(SettingsValidator.VERSION_NAME, "" + getVersionName(context));
        deviceInfoMap.put(SettingsValidator.BOOT_TIME, "" + DeviceInfo2.getBootTime(context));
        deviceInfoMap.put(SettingsValidator.UPTIME, "" + DeviceInfo2.getUptime(context));
        deviceInfoMap.put(SettingsValidator.PACKAGE_NAME, "" + DeviceInfo2.getPackageName(context));
        deviceInfoMap.put(SettingsValidator.LOCALE_TAG, getLocaleTag(context));

        // Stores the same package name as PACKAGE_NAME under a second key.
        deviceInfoMap.put(SettingsValidator.PACKAGE_NAME_COPY, "" + DeviceInfo2.getPackageName(context));
        // getAttributionId has no catch block, so a failing content query makes the whole map
        // build throw.
        deviceInfoMap.put(SettingsValidator.ATTRIBUTION_ID, "" + getAttributionId(context));
        deviceInfoMap.put(SettingsValidator.LOCALE, "" + getLocale());
        deviceInfoMap.put(SettingsValidator.TIME_ZONE_NAME, "" + getTimeZoneName());
        deviceInfoMap.put(SettingsValidator.TIME_ZONE_ID, "" + getTimeZoneId());
        deviceInfoMap.put(SettingsValidator.CARRIER, "" + getCarrierName(context));
        deviceInfoMap.put(SettingsValidator.SCREEN_DENSITY, "" + getScreenDensity(context));

        deviceInfoMap.put(SettingsValidator.CPU_COUNT, "" + getCpuCount());
        deviceInfoMap.put(SettingsValidator.TOTAL_STORAGE, "" + getTotalStorageGb());
        deviceInfoMap.put(SettingsValidator.FREE_STORAGE, "" + getFreeStorageGb());

        deviceInfoMap.put(SettingsValidator.BUILD_ID, "" + getBuildId());

        // This key always maps to the empty string.
        deviceInfoMap.put(SettingsValidator.EMPTY_FIELD, EMPTY_STRING);
        deviceInfoMap.put(SettingsValidator.SDK_VERSION_CODE, "" + ALYSDKConstant.VERSION_CODE);

        return deviceInfoMap;
    }

    /**
     * Returns 0 when the own-package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int code = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            code = pi.versionCode;
        } catch (Throwable localThrowable) {
        }
        return code;
    }

    /**
     * If the window service cannot be read, the metrics are returned as freshly constructed.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
        } catch (Throwable ignored) {
        }

        return metrics;
    }

    /**
     * Returns whatever versionName holds, including null if the package declares none; empty
     * string only when the lookup throws.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = pi.versionName;
        } catch (Throwable ignored) {
        }
        return version;
    }

    public static String getLocale() {
        String locale = "";
        try {
            locale = Locale.getDefault().toString();
        } catch (Throwable localThrowable) {
        }
        return locale;
    }

    public static boolean isSecondaryPackageInstalled(Context context) {
        return isPackageInstalled(SettingsValidator.PACKAGE_SECONDARY, context);
    }

    /**
     * Tri-state result: 1 when AdvertisingIdConnection reports connected, 0 when not, and -1 when
     * connecting throws.
     */
    public static int getAdTrackingFlag(Context context) {
        int adTracking = -1;
        try {
            adTracking = AdvertisingIdConnection.connect(context).isConnected() ? 1 : 0;
        } catch (Throwable localThrowable) {
        }
        return adTracking;
    }

    /**
     * Reads one string from the first row of a fixed content-provider URI and returns the empty
     * string when there is no cursor or no row. The finally block closes the cursor even if
     * reading the column throws, and the else branch closes an empty cursor.
     */
    private static String getAttributionId(Context context) {
        String[] projection = {""};
        Cursor cursor = context.getContentResolver().query(FACEBOOK_ATTRIBUTION_URI, projection, null, null, null);
        String attributionId;
        if ((cursor != null) && (cursor.moveToFirst())) {
            try {
                int column = cursor.getColumnIndex("");
                attributionId = cursor.getString(column);
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            attributionId = "";
        }
        return attributionId;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount makes the storage helpers report 0.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Prefixes the platform build ID with "Build/".
     */
    public static String getBuildId() {
        return "Build/" + Build.ID;
    }

    public static int getCpuCount() {
        int cpuCount = 0;

        try {
            // Clamped to at least 1; the result is 0 only if the runtime call throws.
            cpuCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);
        } catch (Throwable ignored) {
        }

        return cpuCount;
    }

    public static long getFreeStorageGb() {
        long freeStorage = 0L;

        try {
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs fsInfo = new StatFs(path.getPath());

                // The cast to long happens before multiplying so large block counts don't overflow
                // int, e.g. 500,000 blocks of 4096 bytes = 2,048,000,000 bytes, which toGigabytes
                // turns into 2.
                freeStorage = (long) fsInfo.getAvailableBlocks() * fsInfo.getBlockSize();
            }

            // Unmounted storage passes 0 through toGigabytes and still returns 0.
            return toGigabytes(freeStorage);
        } catch (Throwable ignored) {
        }

        return freeStorage;
    }

    public static long getTotalStorageGb() {
        long totalStorage = 0L;

        try {
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs fsInfo = new StatFs(path.getPath());
                // Uses the total block count rather than available blocks, so this is capacity,
                // not free space.
                totalStorage = (long) fsInfo.getBlockCount() * fsInfo.getBlockSize();
            }

            return toGigabytes(totalStorage);
        } catch (Throwable ignored) {
        }

        return totalStorage;
    }

    public static String getOsRelease() {
        String osRelease = "";

        try {
            osRelease = Build.VERSION.RELEASE;
        } catch (Throwable localThrowable) {
        }

        return osRelease;
    }

    public static int getSdkInt() {
        int sdkInt = 0;

        try {
            sdkInt = Build.VERSION.SDK_INT;
        } catch (Throwable localThrowable) {
        }

        return sdkInt;
    }

    public static String getManufacturer() {
        String manufacturer = "";
        try {
            // Replaces spaces with underscores so the value contains no blanks.
            manufacturer = Build.MANUFACTURER.replace(" ", "_");
        } catch (Throwable localThrowable) {
        }
        return manufacturer;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getTimeZoneName() {
        String timeZoneName = "";

        try {
            TimeZone tz = TimeZone.getDefault();
            // The daylight flag is taken from the current time so the short name matches the
            // zone's present offset.
            timeZoneName = tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
        } catch (Throwable localThrowable) {
        }

        return timeZoneName;
    }

    public static String getTimeZoneId() {
        String timeZoneId = "";

        try {
            TimeZone tz = TimeZone.getDefault();
            timeZoneId = tz.getID();
        } catch (Throwable localThrowable) {
        }
        return timeZoneId;
    }

    public static int getLocationPermissionState(Context context) {
        // Returns the SDK level when the permission is held, otherwise -1.
        return DeviceInfo2.hasPermission(SettingsValidator.PERMISSION_NAME) ? getSdkInt() : -1;
    }

    public static boolean isPrimaryPackageInstalledCheck(Context context) {
        return isPackageInstalled(SettingsValidator.PACKAGE_PRIMARY, context);
    }
}
