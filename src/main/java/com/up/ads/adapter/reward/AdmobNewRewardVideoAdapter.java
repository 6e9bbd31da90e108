/*
 * Loads and shows AdMob rewarded ads through the RewardedAd API. load builds one AdRequest with
 * privacy and child-mode extras and posts it to the main thread. There a new RewardedAd is created
 * and loaded with loadCallback, and the loading flag lets only one request run at a time.
 * loadCallback updates loading and adReady and reports to rewardCallback with the config key. show
 * hands adCallback to the ad, which forwards open, close, reward and show failures to adListener
 * and tracks clicks through AdClickerHelper from open until shortly after close.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.click.AdClickerHelper;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.thread.AdsThreadHelper;
import com.up.ads.core.base.ReportManager;
import com.up.ads.core.constants.Charsets;
import com.up.ads.strings.AdsConfigKeys;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * admob新接口
 */
public class AdmobNewRewardVideoAdapter extends BaseRewardAdapter {
    /**
     * Comes from the create context. It is used for the privacy check, MobileAds.initialize, the
     * RewardedAd constructor and show.
     */
    private Activity activity;
    /**
     * True only between a successful load and the next request, failure, open or close of the ad.
     */
    private boolean adReady = false;
    /**
     * Set on the caller's thread before the request is posted, and cleared by either load callback
     * or by a throw on the main thread.
     */
    private boolean loading = false;
    /**
     * Receives every load result, including a throw from the posted request. It is replaced on
     * each load that passes the adUnitId check.
     */
    private AdLoadCallback rewardCallback;
    /**
     * Replaced on the main thread by each request, so isReady refers to the most recently
     * requested ad.
     */
    private RewardedAd rewardedAd;

    private AdmobNewRewardVideoAdapter(Context context) {
        this.activity = (Activity) context;
    }

    /**
     * Returns null for any non-Activity context, because the constructor casts the context to
     * Activity.
     */
    public static AdmobNewRewardVideoAdapter create(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        return new AdmobNewRewardVideoAdapter(context);
    }

    @Override
    public String getType() {
        return AdNetwork.ADMOB_NEW.getName();
    }

    @Override
    public void load(AdLoadCallback callback) {
        // With no config, load returns without calling the callback.
        if (this.config != null) {
            if (TextUtils.isEmpty(this.config.adUnitId)) {
                LogHelper.w("AdmobNewRewardVideoAdapter 配置有错，请检查配置参数");
                return;
            }
            // The callback is replaced before the loading check, so a load() during a pending
            // request only redirects that request's result to the newest callback.
            this.rewardCallback = callback;
            // Only one request at a time: loading is set below and is cleared in loadCallback or
            // when the request throws.
            if (!this.loading) {
                Bundle extra = new Bundle();
                extra.putBoolean("_noRefresh", true);
                // Without accepted privacy info, the request carries AdMob's npa=1 extra for
                // non-personalized ads.
                if (!AccessPrivacyInfoManager.isPrivacyInfoAccepted(this.activity)) {
                    extra.putString("npa", "1");
                }
                AdRequest.Builder builder = new AdRequest.Builder();
                // Child mode adds both the G content-rating extra and the child-directed tag to
                // the same request.
                if (UPAdsSdk.isChild()) {
                    extra.putString("max_ad_content_rating", "G");
                    builder.tagForChildDirectedTreatment(true);
                }
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extra);
                // Built before posting and captured final, so the main-thread runnable uses the
                // extras chosen at load time.
                final AdRequest adRequest = builder.build();
                // adReady is cleared before the new request so isReady() stays false until this
                // request loads.
                this.adReady = false;
                // Set before the runnable runs, so a second load() that arrives before the main
                // thread picks up the request is also held off.
                this.loading = true;
                // The Mobile Ads SDK takes its calls on the main thread only.
                AdsThreadHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // MobileAds.initialize is called only when an appId is configured;
                            // otherwise the ad loads without it.
                            if (!TextUtils.isEmpty(AdmobNewRewardVideoAdapter.this.config.appId)) {
                                // Runs on every request that has an appId, not only the first one.
                                MobileAds.initialize(AdmobNewRewardVideoAdapter.this.activity, AdmobNewRewardVideoAdapter.this.config.appId);
                            }
                            // Each load builds a new RewardedAd and drops the previous one.
                            AdmobNewRewardVideoAdapter.this.rewardedAd = new RewardedAd(AdmobNewRewardVideoAdapter.this.activity, AdmobNewRewardVideoAdapter.this.config.adUnitId);
                            // markLoading comes before loadAd so the loading notice always
                            // precedes any load result.
                            AdmobNewRewardVideoAdapter.super.markLoading();
                            AdmobNewRewardVideoAdapter.this.rewardedAd.loadAd(adRequest, AdmobNewRewardVideoAdapter.this.loadCallback);
                        } catch (Throwable th) {
                            // Cleared so a later load() can retry. adReady stays false because it
                            // was cleared before posting.
                            AdmobNewRewardVideoAdapter.this.loading = false;
                            if (AdmobNewRewardVideoAdapter.this.rewardCallback != null) {
                                AdmobNewRewardVideoAdapter.this.rewardCallback.onFailed(AdmobNewRewardVideoAdapter.this.config.getKey(), "AdmobNewRewardVideoAdapter failed with throwable: " + th.getMessage());
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean isReady() {
        // Ready needs all three: a RewardedAd, a loaded result for it, and
        // AdapterVersions.hasAdmobNewSdk().
        return this.rewardedAd != null && this.adReady && AdapterVersions.hasAdmobNewSdk();
    }

    @Override
    public void show() {
        // Does nothing when not ready; an error from show reaches adListener as a failed show.
        try {
            if (isReady()) {
                // adCallback receives this show's events, so open, close, reward and show failure
                // all reach adListener through it.
                this.rewardedAd.show(this.activity, this.adCallback);
            }
        } catch (Throwable th) {
            if (this.adListener != null) {
                this.adListener.onAdShowFailed("Admob_new Video show failed with throwable: " + th.getMessage());
            }
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    /**
     * Field initializers run at construction, so this callback exists before any load() uses it.
     */
    RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            LogHelper.d("Video loaded callback from " + AdmobNewRewardVideoAdapter.this.getType());
            // Both flags change before markLoaded and the callback, so isReady() is already true
            // when rewardCallback.onLoaded runs.
            AdmobNewRewardVideoAdapter.this.loading = false;
            AdmobNewRewardVideoAdapter.this.adReady = true;
            AdmobNewRewardVideoAdapter.super.markLoaded();
            if (AdmobNewRewardVideoAdapter.this.rewardCallback != null) {
                AdmobNewRewardVideoAdapter.this.rewardCallback.onLoaded(AdmobNewRewardVideoAdapter.this.config.getKey());
            }
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            LogHelper.d("Video failed callback from " + AdmobNewRewardVideoAdapter.this.getType());
            AdmobNewRewardVideoAdapter.this.loading = false;
            // No markLoaded on failure; only rewardCallback learns of it, through a message that
            // carries the AdMob error code.
            AdmobNewRewardVideoAdapter.this.adReady = false;
            if (AdmobNewRewardVideoAdapter.this.rewardCallback != null) {
                AdmobNewRewardVideoAdapter.this.rewardCallback.onFailed(AdmobNewRewardVideoAdapter.this.config.getKey(), "AdmobNewRewardVideoAdapter failed with code: " + errorCode);
            }
        }
    };

    /**
     * One instance serves every show. It reads adListener at event time, so a listener replaced
     * between shows receives the later events.
     */
    RewardedAdCallback adCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            LogHelper.d("Video opened callback from " + AdmobNewRewardVideoAdapter.this.getType());
            // Click tracking starts when the ad opens; it is unregistered 1500 ms after close.
            AdmobNewRewardVideoAdapter.this.trackClicks();
            // Cleared on open so the same ad cannot be shown a second time.
            AdmobNewRewardVideoAdapter.this.adReady = false;
            if (AdmobNewRewardVideoAdapter.this.adListener != null) {
                AdmobNewRewardVideoAdapter.this.adListener.onAdOpened();
            }
        }

        @Override
        public void onRewardedAdClosed() {
            LogHelper.d("Video closed callback from " + AdmobNewRewardVideoAdapter.this.getType());
            // Cleared again on close, so the ad is not ready afterwards even when no open was
            // reported.
            AdmobNewRewardVideoAdapter.this.adReady = false;
            if (AdmobNewRewardVideoAdapter.this.adListener != null) {
                AdmobNewRewardVideoAdapter.this.adListener.onAdClosed();
            }
            // The delay keeps the click listener active briefly after close before unregistering.
            AdsThreadHelper.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // AdClickerHelper.unregister only clears its listener; the lifecycle callbacks
                    // stay attached, so later pauses and stops are still seen but reported to no
                    // one.
                    AdClickerHelper.unregister();
                }
            }, 1500L);
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            LogHelper.d("Video rewarded callback from " + AdmobNewRewardVideoAdapter.this.getType());
            if (AdmobNewRewardVideoAdapter.this.adListener != null) {
                AdmobNewRewardVideoAdapter.this.adListener.onAdRewarded();
            }
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            LogHelper.w("Video open fail callback from " + AdmobNewRewardVideoAdapter.this.getType());
            if (AdmobNewRewardVideoAdapter.this.adListener != null) {
                AdmobNewRewardVideoAdapter.this.adListener.onAdShowFailed("Admob_new Video callback with " + errorCode);
            }
        }
    };

    // Reports clicks detected while the ad is on screen, with the time since it opened.
    private void trackClicks() {
        // Open time is captured once per open; a click at 12500 ms after an open at 10000 ms
        // reports __open_to_click "2500".
        final long adOpenMills = System.currentTimeMillis();
        // register replaces any earlier listener, so each open installs a new one with its own
        // adOpenMills.
        AdClickerHelper.register(new AdClickerHelper.ClickListener() {
            @Override
            public void onClicked(long clickMills) {
                LogHelper.d("Video clicked by AdClickerHelper " + AdmobNewRewardVideoAdapter.this.getType());
                if (AdmobNewRewardVideoAdapter.this.adListener != null) {
                    AdmobNewRewardVideoAdapter.this.adListener.onAdClicked();
                }
                try {
                    HashMap<String, String> params = new HashMap<>();
                    // adExtra is URL-encoded and sent only when config exists; placement is always
                    // sent.
                    if (AdmobNewRewardVideoAdapter.this.config != null) {
                        // A null adExtra makes URLEncoder.encode throw, which the catch below
                        // absorbs, so no click event is sent for that click.
                        params.put(AdsConfigKeys.KEY_AD_EXTRA, URLEncoder.encode(AdmobNewRewardVideoAdapter.this.config.adExtra, Charsets.DEFAULT_CHARSET));
                    }
                    params.put(AdsConfigKeys.KEY_PLACEMENT, AdmobNewRewardVideoAdapter.this.getPlacement());
                    // clickMills is the time AdClickerHelper saw the ad's activity pause, so the
                    // value measures open-to-pause time.
                    params.put("__open_to_click", "" + (clickMills - adOpenMills));
                    // Reporting failures are swallowed; onAdClicked has already been delivered.
                    ReportManager.getInstance().event("_NEW_RDA_N_CLICK").params(params).send();
                } catch (Throwable th) {
                }
            }
        });
    }
}
