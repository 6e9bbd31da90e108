// Stand-in for Facebook Audience Network's interstitial: shown, it is displayed and dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends Ad {
    /**
     * The placement id is ignored here.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    @Override
    void played() {
        InterstitialAdListener l = (InterstitialAdListener) listener;
        l.onInterstitialDisplayed(this);
        l.onLoggingImpression(this);
        l.onInterstitialDismissed(this);
    }
}
