// Stand-in for the Chartboost Helium SDK's interstitial: a load wins the bid (its price under
// "price") and caches; shown, the ad shows and closes.
package com.chartboost.heliumsdk.ad;

import com.up.stubs.AdNetworkStubs;

import java.util.HashMap;

public class HeliumInterstitialAd {
    final String placement;
    final HeliumInterstitialAdListener listener;
    private boolean ready;

    public HeliumInterstitialAd(String placement, HeliumInterstitialAdListener listener) {
        this.placement = placement;
        this.listener = listener;
    }

    public void load() {
        ready = false;
        AdNetworkStubs.load(() -> {
            // Every winning bid has the same price of 1.0; a real auction sets the price for each
            // bid.
            HashMap<String, String> bid = new HashMap<>();
            bid.put("price", "1.0");
            listener.didReceiveWinningBid(placement, bid);
            ready = true;
            listener.didCache(placement, null);
        }, () -> listener.didCache(placement, new Error("no fill")));
    }

    public boolean readyToShow() {
        return ready;
    }

    public void show() {
        ready = false;
        AdNetworkStubs.post(() -> {
            listener.didShow(placement, null);
            rewarded();
            listener.didClose(placement, null);
        });
    }

    void rewarded() {
    }
}
