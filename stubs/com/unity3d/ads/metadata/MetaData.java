// Stand-in for Unity Ads' metadata (such as consent; the stand-in keeps none).
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    /**
     * Stores nothing, unlike Unity Ads, which keeps the entry until commit sends it.
     */
    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
