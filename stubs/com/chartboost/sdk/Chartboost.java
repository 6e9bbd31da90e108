// Stand-in for the Chartboost SDK: starts, caches interstitials and rewarded videos by location
// (a request before the start has finished is dropped) and shows them, telling its one delegate.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Model.CBError;
import com.up.stubs.AdNetworkStubs;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();
    private static ChartboostDelegate delegate;
    private static boolean started;

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * Does nothing in this stub, while the real call records the restriction for later data
     * collection.
     */
    public static void restrictDataCollection(Context context, boolean restrict) {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = false;
        AdNetworkStubs.post(() -> {
            started = true;
            delegate.didInitialize();
        });
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static String getSDKVersion() {
        // Fixed text here, where the real SDK returns its own version string.
        return "stub";
    }

    public static void cacheInterstitial(String location) {
        if (!started) return;
        AdNetworkStubs.load(() -> {
            interstitials.add(location);
            delegate.didCacheInterstitial(location);
        }, () -> delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_FILL));
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        interstitials.remove(location);
        AdNetworkStubs.post(() -> {
            delegate.didDisplayInterstitial(location);
            delegate.didCloseInterstitial(location);
        });
    }

    public static void cacheRewardedVideo(String location) {
        if (!started) return;
        AdNetworkStubs.load(() -> {
            rewardedVideos.add(location);
            delegate.didCacheRewardedVideo(location);
        }, () -> delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_FILL));
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        rewardedVideos.remove(location);
        AdNetworkStubs.post(() -> {
            delegate.didDisplayRewardedVideo(location);
            // The reward is always 1 here, whatever amount the location is set to give.
            delegate.didCompleteRewardedVideo(location, 1);
            delegate.didCloseRewardedVideo(location);
        });
    }
}
