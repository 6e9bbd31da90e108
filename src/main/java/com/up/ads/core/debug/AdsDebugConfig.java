/*
 * A process-wide holder of debug settings, reached through one eagerly created instance.
 */
package com.up.ads.core.debug;

/**
 * Debug switches: the debug level (0 = off) and the two settings sent with a bidding request.
 */
public class AdsDebugConfig {
    private static final AdsDebugConfig INSTANCE = new AdsDebugConfig();

    /**
     * Each field is volatile, so a value written on one thread is seen by other threads. The
     * fields are public and can be set directly.
     */
    public volatile int debugValue;
    public volatile String primarySetting;
    public volatile String secondarySetting;

    public static AdsDebugConfig getInstance() {
        return INSTANCE;
    }

    public int getDebugValue() {
        return debugValue;
    }

    public String getPrimarySetting() {
        return primarySetting;
    }

    public String getSecondarySetting() {
        return secondarySetting;
    }
}
