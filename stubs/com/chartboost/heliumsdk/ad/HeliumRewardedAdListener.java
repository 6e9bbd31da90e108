// Stand-in for the Chartboost Helium SDK's rewarded listener: the interstitial one plus the reward.
package com.chartboost.heliumsdk.ad;

public interface HeliumRewardedAdListener extends HeliumInterstitialAdListener {
    void didReceiveReward(String placement, String reward);
}
