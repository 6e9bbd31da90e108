// Stand-in for the Chartboost Helium SDK's rewarded ad: as the interstitial, rewarding when shown.
package com.chartboost.heliumsdk.ad;

public class HeliumRewardedAd extends HeliumInterstitialAd {
    public HeliumRewardedAd(String placement, HeliumRewardedAdListener listener) {
        super(placement, listener);
    }

    @Override
    void rewarded() {
        ((HeliumRewardedAdListener) listener).didReceiveReward(placement, "1");
    }
}
