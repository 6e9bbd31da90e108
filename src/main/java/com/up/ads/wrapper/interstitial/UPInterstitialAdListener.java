/*
 * InterstitialAdWrapper also reports a failed show, or one with nothing ready, as onClosed.
 */
package com.up.ads.wrapper.interstitial;

/**
 * What an interstitial does once shown.
 */
public interface UPInterstitialAdListener {
    void onClicked();

    void onClosed();

    void onDisplayed();
}
