// Stand-in for Google Mobile Ads' interstitial ad: fills, then opens and closes when shown.
package com.google.android.gms.ads;

import android.content.Context;

import com.up.stubs.AdNetworkStubs;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        AdNetworkStubs.load(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded();
        }, () -> {
            if (listener != null) listener.onAdFailedToLoad(3);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Opens and closes even when nothing is loaded, while the real ad shows nothing then.
     */
    public void show() {
        loaded = false;
        AdNetworkStubs.post(() -> {
            if (listener == null) return;
            listener.onAdOpened();
            listener.onAdClosed();
        });
    }
}
