/*
 * Each call names the adapter's config key, so a single callback instance can follow several loads
 * at once.
 */
package com.up.ads.core.callback;

/**
 * What an adapter reports of one load, keyed by its config key: loaded, failed with a message, or
 * a bid (price, bid key and extra JSON) that waits for the adapter's onBiddingResult.
 */
public interface AdLoadCallback {
    void onLoaded(String key);

    void onFailed(String key, String message);

    void onBidLoaded(String key, double price, String bidKey, String extra);
}
