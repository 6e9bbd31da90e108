// Stand-in for the PlayableAds SDK's interstitial.
package com.sw.playablead.app;

import android.content.Context;

public class PlayableInterstitialAd extends PlayableAd {
    public PlayableInterstitialAd(Context context, String placementId, boolean foreign) {
    }

    public void setCpApId(String cpApId) {
    }
}
