// Stand-in for the Amazon Mobile Ads SDK's interstitial: fills, then shows and is dismissed.
package com.amazon.device.ads;

import android.content.Context;

import com.up.stubs.AdNetworkStubs;

public class InterstitialAd implements Ad {
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = false;
        AdNetworkStubs.load(() -> {
            ready = true;
            if (listener != null) listener.onAdLoaded(this, new AdProperties());
        }, () -> {
            if (listener != null) listener.onAdFailedToLoad(this, new AdError());
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready) return false;
        ready = false;
        // Expanded and dismissed back to back, with no user closing the ad.
        AdNetworkStubs.post(() -> {
            if (listener == null) return;
            listener.onAdExpanded(this);
            listener.onAdDismissed(this);
        });
        return true;
    }
}
