// Stand-in for the PlayableAds SDK's recommended rewarded ad.
package com.sw.playablead.app;

public class PlayableRecommendedRewardAd extends PlayableAd {
}
