/*
 * Plain data holder; both fields stay null until something fills them.
 */
package com.up.ads.data;

/**
 * The network ranks that {@code RemoteConfigClient.fetchRanks} reads.
 */
public class RanksConfig {
    public String primary;
    public String secondary;
}
