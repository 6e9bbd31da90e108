/*
 * Adapts PlayableAds rewarded video to BaseRewardAdapter, with a new adapter per getInstance call
 * that keeps the context to obtain the SDK ad object. Each load fetches the PlayableRewardAd for
 * the configured placement, sets the listener and debug flag, marks loading and starts the load on
 * the caller's thread. playableListener sends load outcomes to the callback from the latest load
 * and display events to the inherited adListener. destroy detaches and destroys the ad, so isReady
 * stays false until the next load.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.sw.playablead.app.PlayableRewardAd;
import com.sw.playablead.app.PlayableRewardListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.LogHelper;
import com.up.ads.core.debug.AdsDebugConfig;
import com.up.ads.core.callback.AdLoadCallback;

public class PlayableRewardAdapter extends BaseRewardAdapter {
    private PlayableRewardAd rewardAd;
    private Context context;
    private AdLoadCallback rewardListener;

    public static PlayableRewardAdapter getInstance(Context context) {
        return new PlayableRewardAdapter(context);
    }

    private PlayableRewardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.PLAYABLEADS.getName();
    }

    @Override
    public void load(AdLoadCallback adLoadCallback) {
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.placementId)) {
            LogHelper.w("PlayableAdsRewardAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }
        rewardListener = adLoadCallback;
        // The ad object is fetched again on every load, using the current placementId and the
        // sIsIpForeign flag.
        rewardAd = PlayableRewardAd.getInstance(context, config.placementId, UPAdsSdk.sIsIpForeign);
        rewardAd.setAdListener(playableListener);
        // Debug logging is on for any positive debug value, for example 0 gives false and 1 gives
        // true.
        rewardAd.setDebug(AdsDebugConfig.getInstance().getDebugValue() > 0L);
        super.markLoading();
        rewardAd.load();
    }

    @Override
    public boolean isReady() {
        boolean isReady = rewardAd != null && rewardAd.isReady();
        // Readiness also requires the check that the PlayableAds SDK is present.
        return isReady && AdapterVersions.hasPlayableAdsSdk();
    }

    @Override
    public void show() {
        // show does nothing when not ready, and any throw from the SDK show call is swallowed.
        if (isReady()) {
            try {
                rewardAd.show();
            } catch (Throwable e) {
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
    public void destroy() {
        if (rewardAd != null) {
            rewardAd.setAdListener(null);
            // The listener is detached first so the destroyed ad sends no further events, and the
            // reference is cleared.
            rewardAd.destroy();
            rewardAd = null;
        }
    }

    PlayableRewardListener playableListener = new PlayableRewardListener() {
        @Override
        public void onAdLoaded() {
            LogHelper.d("Video loaded callback from " + getType());
            PlayableRewardAdapter.super.markLoaded();
            if (rewardListener != null) {
                rewardListener.onLoaded(config.getKey());
            }
        }

        @Override
        public void onAdLoadFailed() {
            LogHelper.d("Video failed callback from " + getType());
            if (rewardListener != null) {
                rewardListener.onFailed(config.getKey(), "PlayableAdsRewardAdapter failed ");
            }
        }

        @Override
        public void onAdClicked() {
            LogHelper.d("Video clicked callback from " + getType());
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            LogHelper.d("Video closed callback from " + getType());
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onAdDisplayed() {
            LogHelper.d("Video opened callback from " + getType());
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onAdReward() {
            LogHelper.d("Video rewarded callback from " + getType());
            if (adListener != null) {
                adListener.onAdRewarded();
            }
        }

        @Override
        public void onAdNoReward(String msg) {

        }
    };
}
