// Stand-in for Google Mobile Ads' reward of the new rewarded ad API.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
