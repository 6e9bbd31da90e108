// Stand-in for the AdColony SDK's entry point: configure, version, ad requests that fill, the one
// reward listener.
package com.adcolony.sdk;

import android.app.Activity;

import com.up.stubs.AdNetworkStubs;

/**
 * Requests always fill; real ad requests can fail when an ad is not available.
 */
public class AdColony {
    static AdColonyRewardListener rewardListener;

    /**
     * Always reports success, whatever app ID or zones are given; the real SDK returns false when
     * it cannot be configured.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String[] zoneIds) {
        return true;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    /**
     * A fixed string instead of the SDK's real version number.
     */
    public static String getSDKVersion() {
        return "stub";
    }

    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        AdNetworkStubs.load(() -> listener.onRequestFilled(new AdColonyInterstitial(listener)),
                () -> listener.onRequestNotFilled(new AdColonyZone()));
    }
}
