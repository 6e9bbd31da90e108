/*
 * Holds one network entry's key and prefix, plus many optional network settings kept as public
 * mutable fields that the adapters fill and read directly.
 */
package com.up.ads.adapter;

/**
 * One network entry of a placement's config, as the adapters read it. Its key is the prefix, "_"
 * and the network's own id (e.g. "cb_Default" for Chartboost location "Default"), so the keys an
 * adapter builds from prefix and id in its SDK callbacks equal getKey().
 */
public class AdapterConfig {
    public final String key;
    public final String prefix;
    public String adUnitId, appId, appKey, sdkKey, appSignature, apiKey, mediaId, networkId;
    public String placementId, playablePlacementId, placementReferenceId, innerAppId, innerPlacementId;
    public String zoneId, zoneIds, location, instanceId, unitKey, cpApId, bidPayload, adExtra;
    public int spotId;
    public boolean bidding;

    public AdapterConfig(String key) {
        this.key = key;
        // The prefix is everything before the first underscore, or the whole key when there is
        // none: "cb_Default" gives "cb", "a_b_c" gives "a", and "unity" gives "unity".
        int end = key.indexOf('_');
        this.prefix = end < 0 ? key : key.substring(0, end);
    }

    public String getKey() {
        return key;
    }
}
