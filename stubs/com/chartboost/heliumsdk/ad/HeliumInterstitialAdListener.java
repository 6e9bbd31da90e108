// Stand-in for the Chartboost Helium SDK's interstitial listener (a null error means success).
package com.chartboost.heliumsdk.ad;

import java.util.HashMap;

public interface HeliumInterstitialAdListener {
    void didReceiveWinningBid(String placement, HashMap<String, String> bidInfo);

    void didCache(String placement, Error error);

    void didShow(String placement, Error error);

    void didClose(String placement, Error error);
}
