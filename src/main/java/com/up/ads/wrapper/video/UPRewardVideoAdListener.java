/*
 * RewardVideoAdWrapper calls onVideoAdDontReward just before onVideoAdClosed when the shown ad
 * gave no reward or failed to show.
 */
package com.up.ads.wrapper.video;

/**
 * What a rewarded video does once shown: the reward, or no reward for the placement shown.
 */
public interface UPRewardVideoAdListener {
    void onVideoAdClicked();

    void onVideoAdClosed();

    void onVideoAdDisplayed();

    void onVideoAdReward();

    void onVideoAdDontReward(String placeId);
}
