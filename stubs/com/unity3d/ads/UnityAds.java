// Stand-in for Unity Ads. Its game has one placement, whose id is the game id. Initialized, it
// fills that placement; shown, the ad starts and finishes, and the placement fills again.
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.up.stubs.AdNetworkStubs;

import java.util.HashSet;
import java.util.Set;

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

    private static final Set<String> ready = new HashSet<>();
    private static IUnityAdsExtendedListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsExtendedListener unityListener) {
        listener = unityListener;
        fill(gameId);
    }

    private static void fill(String placementId) {
        AdNetworkStubs.load(() -> {
            ready.add(placementId);
            listener.onUnityAdsPlacementStateChanged(placementId, PlacementState.NOT_AVAILABLE, PlacementState.READY);
            listener.onUnityAdsReady(placementId);
        }, () -> listener.onUnityAdsError(UnityAdsError.NO_FILL, placementId));
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        ready.remove(placementId);
        AdNetworkStubs.post(() -> {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            fill(placementId);
        });
    }

    public static String getVersion() {
        return "stub";
    }
}
