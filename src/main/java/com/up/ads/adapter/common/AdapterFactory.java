/*
 * An abstract factory that the ad code asks for an adapter by network type; each concrete subclass
 * decides which types it knows.
 */
package com.up.ads.adapter.common;

import android.content.Context;

import com.up.ads.adapter.AdAdapter;

/**
 * Makes the adapter for a network type, or null when the type is unknown or its SDK is absent.
 */
public abstract class AdapterFactory {
    public abstract AdAdapter createAdapter(Context context, String type);
}
