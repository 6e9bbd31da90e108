// Stand-in for the IronSource SDK's utilities: the version.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    public static String getSDKVersion() {
        // Fixed text, while the real call returns the SDK version.
        return "stub";
    }
}
