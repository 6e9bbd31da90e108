// Stand-in for the Amazon Mobile Ads SDK's registration: app key and version.
package com.amazon.device.ads;

public class AdRegistration {
    /**
     * The key is ignored.
     */
    public static void setAppKey(String appKey) {
    }

    public static String getVersion() {
        return "stub";
    }
}
