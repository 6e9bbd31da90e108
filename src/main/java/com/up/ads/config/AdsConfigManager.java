/*
 * Holds these switches in one process-wide instance. The fields are volatile, so a value written
 * on one thread is seen by readers on other threads. getInstance and getConfig return the same
 * object.
 */
package com.up.ads.config;

/**
 * The settings that the ad config gives the networks: the new bidding (Helium) switch, whether
 * COPPA applies to a child user, whether Facebook bids, and whether adapters are kept loaded for
 * the next placement (preload mode).
 */
public class AdsConfigManager {
    private static final AdsConfigManager INSTANCE = new AdsConfigManager();

    public volatile boolean newBiddingOpen;
    public volatile boolean coppa;
    public volatile boolean biddingEnabled;
    public volatile boolean preloadMode;

    public static AdsConfigManager getInstance() {
        return INSTANCE;
    }

    public static AdsConfigManager getConfig() {
        return INSTANCE;
    }
}
