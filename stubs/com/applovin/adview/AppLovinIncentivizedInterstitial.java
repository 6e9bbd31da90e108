// Stand-in for the AppLovin SDK's incentivized (rewarded) interstitial: preloads one ad for its
// zone; shown, the ad is displayed, its video plays to the end, and it is hidden.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.up.stubs.AdNetworkStubs;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public void preload(AppLovinAdLoadListener listener) {
        ad = null;
        AdNetworkStubs.load(() -> {
            ad = new AppLovinAd(zoneId);
            listener.adReceived(ad);
        }, () -> listener.failedToReceiveAd(3));
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    // The reward listener (the adapter passes null) is not called back.
    public void show(Context context, String placement, Object rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad;
        // Clearing the ad means a second show without a new preload hands null to the listeners.
        ad = null;
        AdNetworkStubs.post(() -> {
            displayListener.adDisplayed(shown);
            if (playbackListener != null) {
                playbackListener.videoPlaybackBegan(shown);
                // Playback always reports 100 percent viewed and fully watched, unlike the SDK,
                // where this depends on how much the user watched.
                playbackListener.videoPlaybackEnded(shown, 100, true);
            }
            displayListener.adHidden(shown);
        });
    }
}
