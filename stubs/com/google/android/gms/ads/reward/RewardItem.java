// Stand-in for Google Mobile Ads' reward of the old rewarded video API.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
