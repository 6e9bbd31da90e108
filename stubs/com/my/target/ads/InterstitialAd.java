// Stand-in for the myTarget (VK) SDK's interstitial for a slot: fills; shown, it is displayed,
// its video plays to the end, and it is dismissed.
package com.my.target.ads;

import android.content.Context;

import com.up.stubs.AdNetworkStubs;

public class InterstitialAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }

    private InterstitialAdListener listener;

    /**
     * The slot id is ignored here.
     */
    public InterstitialAd(int slotId, Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdNetworkStubs.load(() -> {
            if (listener != null) listener.onLoad(this);
        }, () -> {
            if (listener != null) listener.onNoAd("no fill", this);
        });
    }

    public void show() {
        AdNetworkStubs.post(() -> {
            if (listener == null) return;
            listener.onDisplay(this);
            listener.onVideoCompleted(this);
            listener.onDismiss(this);
        });
    }

    /**
     * Empty here, while the real ad releases what it holds.
     */
    public void destroy() {
    }
}
