// Stand-in for the AppLovin SDK's entry point; its ad service (here the same object) fills every
// request, for a zone or not.
package com.applovin.sdk;

import android.content.Context;

import com.up.stubs.AdNetworkStubs;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The key and settings are ignored: every key gets the same instance, where the SDK keeps one
     * per key.
     */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return INSTANCE;
    }

    public AppLovinSdk getAdService() {
        return this;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        // The size is ignored, and the ad has no zone.
        loadNextAdForZoneId(null, listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        AdNetworkStubs.load(() -> listener.adReceived(new AppLovinAd(zoneId)), () -> listener.failedToReceiveAd(3));
    }
}
