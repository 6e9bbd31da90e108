/*
 * Declares only the callbacks. The int in onAdFailed is the only data any of them carries; the
 * other events carry none.
 */
package com.up.ads.adapter.interstitial.inner;

/**
 * What the in-house interstitial reports: its load, then the shown ad's open, click and close.
 */
public interface InnerInterstitialListener {
    void onAdLoaded();

    /** @param reason the ad server's code (e.g. 404: no ad for the app and placement), -1 when it was not reached */
    void onAdFailed(int reason);

    void onAdClosed();

    void onAdClicked();

    void onAdOpened();
}
