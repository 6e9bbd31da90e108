// Stand-in for Unity Ads. Initialized, it fills the game: every placement of it is ready (the ready
// call names the game); shown, a placement's ad starts and finishes, and the game fills again.
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.up.stubs.AdNetworkStubs;

/**
 * Ignores the placement id and answers from one flag, where Unity Ads answers for that placement.
 */
public class UnityAds {
    public enum PlacementState {
        NOT_AVAILABLE, READY
    }

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        NO_FILL
    }

    private static boolean ready;
    private static IUnityAdsExtendedListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsExtendedListener unityListener) {
        listener = unityListener;
        fill(gameId);
    }

    private static void fill(String placementId) {
        AdNetworkStubs.load(() -> {
            ready = true;
            listener.onUnityAdsPlacementStateChanged(placementId, PlacementState.NOT_AVAILABLE, PlacementState.READY);
            listener.onUnityAdsReady(placementId);
        }, () -> listener.onUnityAdsError(UnityAdsError.NO_FILL, placementId));
    }

    public static boolean isReady(String placementId) {
        return ready;
    }

    public static void show(Activity activity, String placementId) {
        ready = false;
        AdNetworkStubs.post(() -> {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            fill(placementId);
        });
    }

    /**
     * Fixed text, where Unity Ads returns its SDK version.
     */
    public static String getVersion() {
        return "stub";
    }
}
