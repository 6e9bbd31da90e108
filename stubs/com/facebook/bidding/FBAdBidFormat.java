// Stand-in for Facebook Audience Network bidding's ad formats.
package com.facebook.bidding;

public enum FBAdBidFormat {
    INTERSTITIAL, REWARDED_VIDEO
}
