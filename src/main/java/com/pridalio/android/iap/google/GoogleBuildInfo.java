/*
 * Fixed build constants for the Google library: a release build with no flavor and debug turned
 * off.
 */
package com.pridalio.android.iap.google;

public final class GoogleBuildInfo {
    public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.iap.google";
    public static final String BUILD_TYPE     = "release";
    public static final String FLAVOR         = "";
    public static final String VERSION_NAME   = "0.17.1";
    public static final int VERSION_CODE      = 1;
    public static final boolean DEBUG         = false;
}
