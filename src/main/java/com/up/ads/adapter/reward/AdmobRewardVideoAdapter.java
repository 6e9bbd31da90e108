/*
 * Wraps the Google Mobile Ads rewarded-video API behind the BaseRewardAdapter contract, as one
 * process-wide instance built from the first Context handed to getInstance. load builds an
 * AdRequest from the privacy and child settings, then moves to the main thread to initialize the
 * SDK, attach the listener and request the configured ad unit. Results come back through
 * rewardedVideoListener. Load outcomes go to the AdLoadCallback kept from the latest load call,
 * and display events go to the inherited adListener. The loading and loaded flags are set in load
 * and cleared by the callbacks, and they decide whether a new request is sent and whether the ad
 * counts as ready.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.thread.AdsThreadHelper;
import com.up.ads.core.callback.AdLoadCallback;

/**
 * 单例模式
 */
public class AdmobRewardVideoAdapter extends BaseRewardAdapter {
    /**
     * Set only by the load-success callback and cleared on open, close and load failure; isReady
     * relies on it outside preload mode.
     */
    private boolean loaded = false;
    /**
     * Stays true from the moment a request is built until the SDK reports success or failure, or
     * the main-thread block throws; while it is true, load only swaps the callback.
     */
    private boolean loading = false;
    private static AdmobRewardVideoAdapter instance;
    private AdLoadCallback rewardListener;
    private RewardedVideoAd rewardedVideoAd;
    private Context context;

    /**
     * Later calls return the first instance and ignore their own context argument.
     */
    public static AdmobRewardVideoAdapter getInstance(Context context) {
        if (instance == null) {
            synchronized (AdmobRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new AdmobRewardVideoAdapter(context);
                }
            }
        }
        return instance;
    }

    private AdmobRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.ADMOB.getName();
    }

    @Override
    public void load(AdLoadCallback loadCallback) {
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.adUnitId)) {
            LogHelper.w("AdmobRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }
        // The callback is replaced even when a request is already in flight, so that request's
        // result reaches the newest caller.
        this.rewardListener = loadCallback;
        if (!loading) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("_noRefresh", true);
            // Without privacy consent the request asks for non-personalized ads through the "npa"
            // extra.
            if (!AccessPrivacyInfoManager.isPrivacyInfoAccepted(context)) {
                bundle.putString("npa", "1");
            }
            AdRequest.Builder builder = new AdRequest.Builder();
            // For child users both the G content-rating cap and the child-directed tag are
            // applied.
            if (UPAdsSdk.isChild()) {
                bundle.putString("max_ad_content_rating", "G");
                builder.tagForChildDirectedTreatment(true);
            }
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            final AdRequest adRequest = builder.build();
            // The flags flip before the runnable is posted, so a second load that arrives before
            // it runs sends no duplicate request.
            loaded = false;
            loading = true;
            // The Mobile Ads SDK takes its calls on the main thread only.
            AdsThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The SDK is initialized only when config supplies an app id.
                        if (!TextUtils.isEmpty(config.appId)) {
                            MobileAds.initialize(UPAdsSdk.getContext(), config.appId);
                        }
                        // The ad object is created once and reused across loads, but the listener
                        // is reattached on every load.
                        if (rewardedVideoAd == null) {
                            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(UPAdsSdk.getContext());
                        }

                        rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoListener);
                        AdmobRewardVideoAdapter.super.markLoading();

                        rewardedVideoAd.loadAd(config.adUnitId, adRequest);
                    } catch (Throwable e) {
                        // Clearing loading lets a later load retry; loaded is already false from
                        // before the post.
                        loading = false;
                        if (rewardListener != null) {
                            rewardListener.onFailed(config.getKey(), "AdmobRewardVideoAdapter failed with throwable: " + e.getMessage());
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isReady() {
        boolean admobReady = false;
        // In preload mode readiness comes straight from the SDK. Otherwise it depends on the
        // loaded flag, which open and close reset, so one load backs at most one show. Both paths
        // also require AdapterVersions to report the AdMob SDK.
        if (AdsThreadHelper.isPreloadMode()) {
            admobReady = rewardedVideoAd != null && rewardedVideoAd.isLoaded() && AdapterVersions.hasAdmobSdk();
        } else {
            admobReady = rewardedVideoAd != null && loaded && AdapterVersions.hasAdmobSdk();
        }
        return admobReady;
    }

    @Override
    public void show() {
        // When the ad is not ready nothing happens and no listener is told.
        if (isReady()) {
            rewardedVideoAd.show();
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
        // Any throw from destroy is swallowed.
        try {
            rewardedVideoAd.destroy(context);
        } catch (Throwable e) {

        }
    }

    /**
     * 回调接口
     */
    RewardedVideoAdListener rewardedVideoListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            LogHelper.d("Video loaded callback from " + getType());
            AdmobRewardVideoAdapter.super.markLoaded();
            loaded = true;
            loading = false;
            if (rewardListener != null) {
                rewardListener.onLoaded(config.getKey());
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            LogHelper.d("Video opened callback from " + getType());
            // Clearing loaded here makes isReady false outside preload mode as soon as playback
            // opens.
            loaded = false;
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            LogHelper.d("Video closed callback from " + getType());
            loaded = false;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            LogHelper.d("Video onRewarded callback from " + getType());
            if (adListener != null) {
                adListener.onAdRewarded();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            LogHelper.d("Video clicked callback from " + getType());
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // Both flags are cleared so the next load sends a fresh request.
            loading = false;
            loaded = false;
            if (rewardListener != null) {
                rewardListener.onFailed(config.getKey(), "AdmobRewardVideoAdapter failed with code: " + errorCode);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    };

}
