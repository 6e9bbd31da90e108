// Stand-in for Google Mobile Ads' old rewarded video ad: loads on the main thread only (elsewhere
// it throws, as the SDK does), fills; shown, it plays, rewards, closes.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.up.stubs.AdNetworkStubs;

/**
 * The real RewardedVideoAd is an interface obtained from MobileAds.getRewardedVideoAdInstance;
 * this stub is a concrete class built directly.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main UI thread.");
        }
        loaded = false;
        AdNetworkStubs.load(() -> {
            loaded = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        }, () -> {
            if (listener != null) listener.onRewardedVideoAdFailedToLoad(3);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        AdNetworkStubs.post(() -> {
            if (listener == null) return;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem());
            listener.onRewardedVideoAdClosed();
        });
    }

    public void destroy(Context context) {
        loaded = false;
        listener = null;
    }
}
