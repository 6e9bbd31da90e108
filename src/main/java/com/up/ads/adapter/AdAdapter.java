package com.up.ads.adapter;

import com.up.ads.core.callback.AdLoadCallback;

/**
 * One network's ad for one config entry: load reports to the AdLoadCallback, the shown ad to the
 * BaseAdListener. The load-state marks say where the last load stands.
 */
public abstract class AdAdapter {
    public static final int LOADING = 1, LOADED = 2, READY = 3;

    protected AdapterConfig config;
    protected BaseAdListener adListener;
    private volatile int loadState;

    public void setConfig(AdapterConfig config) {
        this.config = config;
    }

    public void setAdListener(BaseAdListener listener) {
        adListener = listener;
    }

    /** The key a bid of this adapter is reported and auctioned under. */
    public String getBidKey() {
        return config == null ? "" : config.getKey();
    }

    /** The outcome of the auction for the bid this adapter reported through onBidLoaded. */
    public void onBiddingResult(boolean isWinner) {
    }

    /** A request went out (the ad of an earlier load is no longer the one to show). */
    public void markLoading() {
        loadState = LOADING;
    }

    /** The request filled. */
    protected void markLoaded() {
        loadState = LOADED;
    }

    /** An ad already cached is reported loaded without a new request. */
    protected void markReady() {
        loadState = READY;
    }

    /** 0 before any load, else LOADING, LOADED or READY. */
    public int getLoadState() {
        return loadState;
    }

    public abstract String getType();

    public abstract void load(AdLoadCallback callback);

    public abstract boolean isReady();

    public abstract void show();

    public abstract void destroy();

    public abstract void recycleForPreload();

    public abstract void restoreForPreload();
}
