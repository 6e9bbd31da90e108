/*
 * Wraps PlayableAds interstitials. load creates a new ad object for the configured placement,
 * attaches playableListener, sets debug mode from the debug config, marks loading and starts the
 * request. isReady defers to the ad object, and show sets the cp id from config just before
 * showing. The listener sends load results to the load callback and display events to adListener.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.sw.playablead.app.PlayableAdListener;
import com.sw.playablead.app.PlayableInterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.core.debug.AdsDebugConfig;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.LogHelper;

public class PlayableInterstitialAdapter extends BaseInterstitialAdapter {
    private PlayableInterstitialAd playableAd;
    private AdLoadCallback callback;

    public static PlayableInterstitialAdapter create(final Context context) {
        return new PlayableInterstitialAdapter(context);
    }

    /**
     * The context is not kept; the ad is built with the SDK's global context.
     */
    private PlayableInterstitialAdapter(final Context context) {

    }

    @Override
    public String getType() {
        return AdNetwork.PLAYABLEADS.getName();
    }

    @Override
    public void load(final AdLoadCallback callback) {
        if (config != null) {
            // An empty placement id only logs a warning; the callback is neither stored nor
            // called.
            if (TextUtils.isEmpty(config.playablePlacementId)) {
                LogHelper.w("PlayableInterstitialAdapter 配置有错，请检查配置参数");
            } else {
                this.callback = callback;
                // A new ad object on each load replaces the previous reference.
                playableAd = new PlayableInterstitialAd(UPAdsSdk.getContext(), config.playablePlacementId, UPAdsSdk.sIsIpForeign);
                playableAd.setAdListener(playableListener);
                // Debug is on for any value above zero, e.g. 1, and off for zero or below.
                playableAd.setDebug(AdsDebugConfig.getInstance().getDebugValue() > 0);
                // The listener and debug flag are set before load, so the load result reaches
                // playableListener.
                super.markLoading();
                playableAd.load();
            }
        }
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    @Override
    public boolean isReady() {
        return playableAd != null && playableAd.isReady() && AdapterVersions.hasPlayableAdsSdk();
    }

    @Override
    public void show() {
        if (isReady()) {
            // The cp id is set at show time from the current config, not at load.
            playableAd.setCpApId(config.cpApId);
            playableAd.show();
        }
    }

    @Override
    public void destroy() {
        if (playableAd != null) {
            // The listener is detached before the ad is destroyed, and the reference is dropped so
            // isReady becomes false.
            playableAd.setAdListener(null);
            playableAd.destroy();
            playableAd = null;
        }
    }


    /**
     * Load results go to the load callback; click, close and display go to the display adListener.
     * The failure callback carries no detail, so the message is fixed.
     */
    PlayableAdListener playableListener = new PlayableAdListener() {

        @Override
        public void onAdLoaded() {
            LogHelper.d("Interstitial loaded callback from " + getType());
            if (callback != null) {
                callback.onLoaded(config.getKey());
            }
        }

        @Override
        public void onAdLoadFailed() {
            LogHelper.d("Interstitial failed callback from " + getType());
            if (callback != null) {
                callback.onFailed(config.getKey(), "PlayableInterstitialAdapter failed ");
            }
        }

        @Override
        public void onAdClicked() {
            LogHelper.d("Interstitial clicked callback from " + getType());
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            LogHelper.d("Interstitial closed callback from " + getType());
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onAdDisplayed() {
            LogHelper.d("Interstitial opened callback from " + getType());
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }
    };

}
