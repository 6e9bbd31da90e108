// Stand-in for the PlayableAds SDK's recommended (in-house) ads: start-up and the two ad kinds.
package com.sw.playablead.app;

import android.content.Context;

public class PlayableRecommendedAd {
    public static void init(Context context, String appKey, boolean foreign) {
    }

    public static PlayableRecommendedInterstitialAd newIlAd() {
        return new PlayableRecommendedInterstitialAd();
    }

    public static PlayableRecommendedRewardAd newRdAd() {
        return new PlayableRecommendedRewardAd();
    }
}
