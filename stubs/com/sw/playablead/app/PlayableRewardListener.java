// Stand-in for the PlayableAds SDK's rewarded ad listener: the ad listener plus the reward.
package com.sw.playablead.app;

public interface PlayableRewardListener extends PlayableAdListener {
    void onAdReward();

    void onAdNoReward(String reason);
}
