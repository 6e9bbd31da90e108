// Stand-in for the AdColony SDK's filled ad: shown once, it opens, plays to the end (the reward
// listener gets its reward) and closes, then has expired.
package com.adcolony.sdk;

import com.up.stubs.AdNetworkStubs;

public class AdColonyInterstitial {
    private AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean show() {
        if (expired) return false;
        expired = true;
        // The ad opens, rewards and closes in one posted task, with no user action between.
        AdNetworkStubs.post(() -> {
            if (listener == null) return;
            listener.onOpened(this);
            // The reward always succeeds, unlike the SDK, where it depends on the video being
            // watched.
            if (AdColony.rewardListener != null) AdColony.rewardListener.onReward(new AdColonyReward(true));
            listener.onClosed(this);
        });
        return true;
    }

    public void destroy() {
        expired = true;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }
}
