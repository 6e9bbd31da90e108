/*
 * Wraps the AdColony SDK as a rewarded-video adapter. load configures the SDK once per process
 * with the app id and zone list, then requests an interstitial for one zone. interstitialListener
 * stores the filled ad and reports loaded or failed to the AdLoadCallback saved by the latest
 * load. show plays the stored ad while isReady holds. Open, click and close events from
 * interstitialListener, and reward events from rewardListener, go to the adListener inherited from
 * the base class.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.core.constants.Charsets;
import com.up.ads.config.prefs.ConfigPreferences;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

/**
 * 适配AdColony广告
 */
public class AdColonyRewardVideoAdapter extends BaseRewardAdapter {
    /**
     * Callback of the most recent load. Load and fail results from interstitialListener go here,
     * and it stays null until a load passes the config checks.
     */
    private AdLoadCallback callback;

    /**
     * Static, so the SDK is configured at most once per process across all AdColony adapters. It
     * only becomes true when AdColony.configure returns true, so a failed configure is retried on
     * the next load.
     */
    private static boolean sdkConfigured = false;

    private Activity activity;

    /**
     * Returns null for a non-Activity context, since the constructor casts the context to
     * Activity.
     */
    public static AdColonyRewardVideoAdapter create(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        return new AdColonyRewardVideoAdapter(context);
    }

    /**
     * Called directly with a non-Activity context, this cast throws ClassCastException; create
     * guards against that.
     */
    public AdColonyRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.ADCOLONY.getName();
    }

    @Override
    public void load(AdLoadCallback callback) {
        // With no config, or with any of zoneIds, appId or zoneId empty, load returns without
        // touching the SDK and without calling the callback, so the caller hears nothing.
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.zoneIds) || TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.zoneId)) {
            LogHelper.w("AdcolonyRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        this.callback = callback;

        // The options are built on every load but only reach the SDK when configure runs below. A
        // child user gets their age attached as metadata.
        AdColonyAppOptions sdkOptions = new AdColonyAppOptions();
        if (UPAdsSdk.isChild()) {
            AdColonyUserMetadata userMetadata = new AdColonyUserMetadata();
            userMetadata.setUserAge(UPAdsSdk.getAge());
            sdkOptions.setUserMetadata(userMetadata);
        }
        // Consent is passed as the string "1" when privacy info was accepted, otherwise "0".
        // Whether GDPR applies comes from a stored preference.
        sdkOptions.setGDPRConsentString(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity) ? "1" : "0");
        sdkOptions.setGDPRRequired(ConfigPreferences.getBoolean(activity, Charsets.GDPR_KEY));

        if (!sdkConfigured) {
            // zoneIds is a comma-separated list, so "z1,z2" becomes ["z1","z2"]. The zone actually
            // requested is the separate zoneId.
            String[] zoneids = config.zoneIds.split(",");
            sdkConfigured = AdColony.configure(activity, sdkOptions, config.appId, zoneids);
        }

        // AdColony's own confirmation dialog before the ad and results dialog after it are both
        // turned off.
        AdColonyAdOptions adOptions = new AdColonyAdOptions()
                .enableConfirmationDialog(false)
                .enableResultsDialog(false);

        super.markLoading();
        // The reward listener is set on the AdColony class, not on the ad, so each load replaces
        // any reward listener an earlier adapter set.
        AdColony.setRewardListener(rewardListener);
        AdColony.requestInterstitial(config.zoneId, interstitialListener, adOptions);
    }

    /**
     * Set only by onRequestFilled and cleared by destroy; a later fill replaces it.
     */
    private AdColonyInterstitial interstitialAd;

    @Override
    public boolean isReady() {
        // Ready needs a filled ad that the SDK has not expired, and the AdColony SDK present.
        return interstitialAd != null && !interstitialAd.isExpired() && AdapterVersions.hasAdColonySdk();
    }

    @Override
    public void show() {
        if (isReady()) {
            // When not ready, show does nothing and reports nothing. A false return from the SDK
            // is reported as a show failure.
            boolean showSuccess = interstitialAd.show();
            if (!showSuccess && adListener != null) {
                adListener.onAdShowFailed("Adcolony Video show return false");
            }
        }
    }

    @Override
    public void destroy() {
        // Dropping the ad makes isReady false until the next fill.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    /**
     * 监听接收器
     */
    AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            LogHelper.d("Video loaded callback from " + getType());
            // The ad is stored before markLoaded and onLoaded so that isReady already holds while
            // those callbacks run.
            interstitialAd = adColonyInterstitial;

            AdColonyRewardVideoAdapter.super.markLoaded();
            if (callback != null) {
                callback.onLoaded(config.getKey());
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            LogHelper.d("Video failed callback from " + getType());
            // A no-fill stores nothing, so an earlier filled ad, if any, stays in interstitialAd.
            super.onRequestNotFilled(zone);
            if (callback != null) {
                callback.onFailed(config.getKey(), "AdcolonyRewardVideoAdapter failed ");
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            LogHelper.d("Video opened callback from " + getType());
            super.onOpened(ad);
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            LogHelper.d("Video closed callback from " + getType());
            super.onClosed(ad);
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            LogHelper.d("Video clicked callback from " + getType());
            super.onClicked(ad);
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }
    };

    AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
        @Override
        public void onReward(AdColonyReward reward) {
            LogHelper.d("Video rewarded callback from " + getType());
            // Only a successful reward reaches the listener; the reward's amount and name are not
            // passed on.
            if (reward.success() && adListener != null) {
                adListener.onAdRewarded();
            }
        }
    };
}
