/*
 * Keeps one process-wide BaseAdListener that adapters set and callbacks read. Because the field is
 * volatile, a listener set on one thread is visible to callbacks on another, and each set replaces
 * the previous listener.
 */
package com.up.ads.adapter;

/**
 * The one display listener of the networks whose SDK takes a single global listener (Chartboost,
 * IronSource, Unity Ads): their adapters keep the listener here and their SDK callbacks read it.
 */
public class AdListenerHolder {
    private static volatile BaseAdListener listener;

    public static void setListener(BaseAdListener adListener) {
        listener = adListener;
    }

    public static BaseAdListener getListener() {
        return listener;
    }
}
