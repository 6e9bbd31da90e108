/*
 * Adapts the PlayableAds recommended rewarded ad to BaseRewardAdapter, creating a new adapter on
 * every getInstance call. load checks placementId, then runs markLoading and initAd on a worker
 * thread through AdsThreadHelper.execute. initAd initializes the SDK with the placement and the
 * sIsIpForeign flag, creates the reward ad once, attaches playableListener and loads. The listener
 * sends load outcomes to the callback from the latest load and display events to adListener. A
 * no-reward event is ignored.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.sw.playablead.app.PlayableRecommendedAd;
import com.sw.playablead.app.PlayableRecommendedRewardAd;
import com.sw.playablead.app.PlayableRewardListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.thread.AdsThreadHelper;
import com.up.ads.core.callback.AdLoadCallback;

public class PlayableInnerRewardAdapter extends BaseRewardAdapter {
    private PlayableRecommendedRewardAd recommendedRewardAd;
    private AdLoadCallback rewardListener;

    public static PlayableInnerRewardAdapter getInstance(Context context) {
        // The context argument is not used.
        return new PlayableInnerRewardAdapter();
    }

    @Override
    public String getType() {
        return AdNetwork.PLAYABLEADS_INNER.getName();
    }

    @Override
    public void load(AdLoadCallback adLoadCallback) {
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.placementId)) {
            LogHelper.w("PlayableInnerAdsRewardAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }
        rewardListener = adLoadCallback;
        // Loading runs off the caller's thread. Any throw from init or load is reported to the
        // callback as a failure that carries the exception message.
        AdsThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PlayableInnerRewardAdapter.super.markLoading();
                    initAd();
                } catch (Throwable e) {
                    if (rewardListener != null) {
                        rewardListener.onFailed(config.getKey(), "PlayableInnerAdsRewardAdapter failed with throwable: " + e.getMessage());
                    }
                }
            }
        });
    }

    private void initAd() {
        // The SDK init is repeated on every load, not only the first.
        PlayableRecommendedAd.init(UPAdsSdk.getContext(), config.placementId, UPAdsSdk.sIsIpForeign);
        if (recommendedRewardAd == null) {
            recommendedRewardAd = PlayableRecommendedAd.newRdAd();
        }
        recommendedRewardAd.setAdListener(playableListener);
        recommendedRewardAd.load();
    }

    @Override
    public boolean isReady() {
        // Readiness requires both the SDK's own ready state and the check that the inner
        // PlayableAds SDK is present.
        boolean isReady = recommendedRewardAd != null && recommendedRewardAd.isReady();
        return isReady && AdapterVersions.hasPlayableAdsInnerSdk();
    }

    @Override
    public void show() {
        // Any exception from show is swallowed, and no listener is told.
        try {
            if (isReady()) {
                recommendedRewardAd.show();
            }
        } catch (Throwable e) {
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
        // destroy only detaches the listener and drops the reference, so the next load creates a
        // new ad object.
        if (recommendedRewardAd != null) {
            recommendedRewardAd.setAdListener(null);
            recommendedRewardAd = null;
        }
    }

    PlayableRewardListener playableListener = new PlayableRewardListener() {
        @Override
        public void onAdLoaded() {
            LogHelper.d("Video loaded callback from " + getType());
            PlayableInnerRewardAdapter.super.markLoaded();
            if (rewardListener != null) {
                rewardListener.onLoaded(config.getKey());
            }
        }

        @Override
        public void onAdLoadFailed() {
            LogHelper.d("Video failed callback from " + getType());
            if (rewardListener != null) {
                rewardListener.onFailed(config.getKey(), "PlayableInnerAdsRewardAdapter failed ");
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

        // A no-reward outcome fires neither a rewarded nor a failure event.
        @Override
        public void onAdNoReward(String s) {

        }
    };

}
