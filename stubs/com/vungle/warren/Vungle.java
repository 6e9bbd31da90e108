// Stand-in for the Vungle SDK: starts, loads by placement, which fills; played, the ad starts
// and ends completed.
package com.vungle.warren;

import android.content.Context;

import com.up.stubs.AdNetworkStubs;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    public enum Consent {
        OPTED_IN, OPTED_OUT
    }

    private static final Set<String> loaded = new HashSet<>();
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(String appId, Context context, InitCallback callback) {
        AdNetworkStubs.post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    /**
     * Keeps nothing, unlike the Vungle SDK, which stores the consent status.
     */
    public static void updateConsentStatus(Consent consent, String consentVersion) {
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        AdNetworkStubs.load(() -> {
            loaded.add(placementId);
            callback.onAdLoad(placementId);
        }, () -> callback.onError(placementId, new RuntimeException("no fill")));
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * Plays a placement that is not loaded too, where the Vungle SDK reports onError.
     */
    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        loaded.remove(placementId);
        AdNetworkStubs.post(() -> {
            callback.onAdStart(placementId);
            callback.onAdEnd(placementId, true, false);
        });
    }
}
