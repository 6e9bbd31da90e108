/*
 * Each answered load calls one of these with the wrapper's placement id.
 */
package com.up.ads.wrapper.interstitial;

/**
 * The result of one interstitial load, with the placement loaded.
 */
public interface UPInterstitialLoadCallback {
    void onLoadFailed(String placeId);

    void onLoadSuccessed(String placeId);
}
