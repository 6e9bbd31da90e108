/*
 * Callbacks an adapter makes about an ad on screen: open, click, reward, close, or a failure to
 * show.
 */
package com.up.ads.adapter;

/**
 * What an adapter reports while its ad is on screen.
 */
public interface BaseAdListener {
    void onAdOpened();

    void onAdClosed();

    void onAdClicked();

    void onAdShowFailed(String message);

    void onAdRewarded();
}
