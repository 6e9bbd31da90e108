// Stand-in for Google Mobile Ads' new rewarded ad: loads on the main thread only (elsewhere it
// throws, as the SDK does), fills; shown, it opens, rewards and closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.up.stubs.AdNetworkStubs;

public class RewardedAd {
    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main UI thread.");
        }
        AdNetworkStubs.load(callback::onRewardedAdLoaded, () -> callback.onRewardedAdFailedToLoad(3));
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        AdNetworkStubs.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem());
            callback.onRewardedAdClosed();
        });
    }
}
