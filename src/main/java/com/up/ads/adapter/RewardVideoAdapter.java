package com.up.ads.adapter;

/**
 * An adapter whose ad is a rewarded video: its listener also gets onAdRewarded.
 */
public abstract class RewardVideoAdapter extends AdAdapter {
}
