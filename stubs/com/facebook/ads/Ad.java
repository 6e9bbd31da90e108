// Stand-in for Facebook Audience Network's ad, holding what its interstitial and rewarded video
// share: a load (from a bid or not) fills; shown, the ad plays its own steps and is used up.
package com.facebook.ads;

import com.up.stubs.AdNetworkStubs;

public abstract class Ad {
    AdListener listener;
    private boolean loaded;

    public void loadAd() {
        loaded = false;
        AdNetworkStubs.load(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded(this);
        }, () -> {
            if (listener != null) listener.onError(this, new AdError());
        });
    }

    public void loadAdFromBid(String payload) {
        // The payload is ignored and a plain load runs, while the real SDK loads the ad that won
        // the bid.
        loadAd();
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        // Always false here, while the real ad reports true once it has expired.
        return false;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        AdNetworkStubs.post(() -> {
            if (listener != null) played();
        });
        return true;
    }

    public void destroy() {
        loaded = false;
    }

    abstract void played();
}
