/*
 * The base class every network adapter extends. Its owner supplies an AdapterConfig and a
 * BaseAdListener through the setters, then drives load, isReady, show and destroy, and uses the
 * preload pair to set an adapter aside and bring it back. The bidding and load-state hooks do
 * nothing here and exist for subclasses to override.
 */
package com.up.ads.adapter;

import com.up.ads.core.callback.AdLoadCallback;

/**
 * One network's ad for one config entry: load reports to the AdLoadCallback, the shown ad to the
 * BaseAdListener. The adapters call the load-state marks as a load goes; nothing reads them here.
 */
public abstract class AdAdapter {
    protected AdapterConfig config;
    protected BaseAdListener adListener;

    public void setConfig(AdapterConfig config) {
        this.config = config;
    }

    public void setAdListener(BaseAdListener listener) {
        adListener = listener;
    }

    /** The key a bid of this adapter is reported and auctioned under. */
    public String getBidKey() {
        // Returns an empty string rather than null before setConfig is called, so the key can be
        // used in maps and messages without a null check.
        return config == null ? "" : config.getKey();
    }

    /** The outcome of the auction for the bid this adapter reported through onBidLoaded. */
    public void onBiddingResult(boolean isWinner) {
    }

    /** A request went out (the ad of an earlier load is no longer the one to show). */
    public void markLoading() {
    }

    /** The request filled. */
    protected void markLoaded() {
    }

    /** An ad already cached is reported loaded without a new request. */
    protected void markReady() {
    }

    public abstract String getType();

    public abstract void load(AdLoadCallback callback);

    public abstract boolean isReady();

    public abstract void show();

    public abstract void destroy();

    public abstract void recycleForPreload();

    public abstract void restoreForPreload();
}
