/*
 * Gives every rewarded adapter its reported placement, which is the config's key, or null before a
 * config is set.
 */
package com.up.ads.adapter.reward;

import com.up.ads.adapter.RewardVideoAdapter;

/**
 * Base of the rewarded video network adapters.
 */
public abstract class BaseRewardAdapter extends RewardVideoAdapter {

    /** The placement this adapter's ad is reported under. */
    public String getPlacement() {
        return config == null ? null : config.getKey();
    }
}
