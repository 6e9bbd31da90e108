// Stand-in for the IronSource SDK in demand-only mode: loads interstitials and rewarded videos by
// instance id, which fill; shown, each opens (a rewarded video rewards) and closes.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.up.stubs.AdNetworkStubs;

import java.util.HashSet;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT {
        INTERSTITIAL, REWARDED_VIDEO
    }

    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;

    /**
     * The segment is ignored in this stub.
     */
    public static void setSegment(IronSourceSegment segment) {
    }

    /**
     * Consent is ignored in this stub.
     */
    public static void setConsent(boolean consent) {
    }

    /**
     * Does nothing here: the app key is not checked and no unit starts, while the real call starts
     * the SDK for the given units.
     */
    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        AdNetworkStubs.load(() -> {
            interstitials.add(instanceId);
            interstitialListener.onInterstitialAdReady(instanceId);
        }, () -> interstitialListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError()));
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return interstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        interstitials.remove(instanceId);
        AdNetworkStubs.post(() -> {
            interstitialListener.onInterstitialAdOpened(instanceId);
            interstitialListener.onInterstitialAdShowSucceeded(instanceId);
            interstitialListener.onInterstitialAdClosed(instanceId);
        });
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyRewardedVideo(String instanceId) {
        AdNetworkStubs.load(() -> {
            rewardedVideos.add(instanceId);
            rewardedVideoListener.onRewardedVideoAdReady(instanceId);
        }, () -> rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError()));
    }

    public static boolean isISDemandOnlyRewardedVideoReady(String instanceId) {
        return rewardedVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        rewardedVideos.remove(instanceId);
        AdNetworkStubs.post(() -> {
            rewardedVideoListener.onRewardedVideoAdOpened(instanceId);
            rewardedVideoListener.onRewardedVideoAdRewarded(instanceId);
            rewardedVideoListener.onRewardedVideoAdClosed(instanceId);
        });
    }
}
