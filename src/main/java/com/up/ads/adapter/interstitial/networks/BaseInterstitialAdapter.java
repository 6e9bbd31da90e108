/*
 * Gives every interstitial adapter one shared show context, the SDK-wide UPAdsSdk context, which a
 * subclass may override to supply another.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdAdapter;

/**
 * Base of the interstitial network adapters.
 */
public abstract class BaseInterstitialAdapter extends AdAdapter {

    /** The context an ad that needs one to show is shown with. */
    protected Context getShowContext() {
        return UPAdsSdk.getContext();
    }
}
