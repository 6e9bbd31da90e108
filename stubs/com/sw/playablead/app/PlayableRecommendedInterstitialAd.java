// Stand-in for the PlayableAds SDK's recommended interstitial.
package com.sw.playablead.app;

public class PlayableRecommendedInterstitialAd extends PlayableAd {
}
