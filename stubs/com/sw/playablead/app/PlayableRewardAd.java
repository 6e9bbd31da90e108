// Stand-in for the PlayableAds SDK's rewarded ad.
package com.sw.playablead.app;

import android.content.Context;

public class PlayableRewardAd extends PlayableAd {
    public static PlayableRewardAd getInstance(Context context, String placementId, boolean foreign) {
        return new PlayableRewardAd();
    }
}
