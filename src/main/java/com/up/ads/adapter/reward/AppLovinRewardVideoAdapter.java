/*
 * Wraps the AppLovin SDK as a rewarded-video adapter. load pushes the age-restriction and consent
 * flags, picks an SDK instance by the configured sdk key, and creates an incentivized interstitial
 * for the configured zone or the default one. It then preloads the ad with loadListener, which
 * reports to the AdLoadCallback saved by the latest load. show hands the ready ad to the SDK with
 * the display, click and playback listeners, which relay open, close, click and reward events to
 * the adListener from the base class.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

/**
 * 适配AppLovin广告
 */
public class AppLovinRewardVideoAdapter extends BaseRewardAdapter {
    /**
     * Callback of the most recent load. It hears loaded only for an ad of the configured zone, or
     * for any ad when no zone is set.
     */
    private AdLoadCallback callback;

    private AppLovinIncentivizedInterstitial rewardedAd;
    private Context context;

    /**
     * Any Context is accepted here, with no Activity check. The constructor is private, so
     * instances come only from this method.
     */
    public static AppLovinRewardVideoAdapter create(Context context) {
        return new AppLovinRewardVideoAdapter(context);
    }

    private AppLovinRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.APPLOVIN.getName();
    }

    @Override
    public void load(AdLoadCallback callback) {
        if (config == null) {
            return;
        }
        this.callback = callback;
        // Age restriction and consent are pushed to the SDK on every load, before the SDK instance
        // and ad are obtained.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(UPAdsSdk.isChild(), context);
        AppLovinPrivacySettings.setHasUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context), context);

        AppLovinSdk sdk = null;
        if (sdk == null) {
            // An empty sdkKey falls back to the context-only getInstance. Otherwise an instance
            // keyed by sdkKey with default settings is used.
            String sdkKey = config.sdkKey;
            if (TextUtils.isEmpty(sdkKey)) {
                sdk = AppLovinSdk.getInstance(context);
            } else {
                sdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), context);
            }
        }
        // A null SDK is reported as a failure, and no ad is created or preloaded.
        if (sdk == null) {
            if (this.callback != null) {
                this.callback.onFailed(config.getKey(), "ApplovinRewardVideoAdapter failed  with message: sdk is null");
            }
            return;
        }

        // zoneId is kept on the instance so loadListener can compare it with the zone of the
        // received ad. An empty zone creates an ad without a zone.
        zoneId = config.zoneId;
        if (TextUtils.isEmpty(zoneId)) {
            rewardedAd = AppLovinIncentivizedInterstitial.create(sdk);
        } else {
            rewardedAd = AppLovinIncentivizedInterstitial.create(zoneId, sdk);
        }
        // markLoading is called only once an ad object exists to preload.
        if (rewardedAd != null) {
            super.markLoading();
            rewardedAd.preload(loadListener);
        }
    }

    @Override
    public boolean isReady() {
        // Ready needs the ad object, the SDK's own ready-to-display check, and the AppLovin SDK
        // present.
        return rewardedAd != null && rewardedAd.isAdReadyToDisplay() && AdapterVersions.hasAppLovinSdk();
    }

    @Override
    public void show() {
        if (isReady()) {
            // placementId is passed through with no reward listener; a video played to the end is
            // the reward, told by the playback listener.
            rewardedAd.show(context, config.placementId, null, playbackListener, displayListener, clickListener);
        }
    }

    @Override
    public void destroy() {
        // Only the reference is dropped, so isReady is false until the next load creates a new ad.
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    private String zoneId;
    AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            LogHelper.d("Video loaded callback from " + getType());
            // Loaded is signalled for an ad whose zone equals the configured zoneId, or for any ad
            // when no zone is configured.
            if (TextUtils.isEmpty(zoneId) || zoneId.equals(appLovinAd.getZoneId())) {
                AppLovinRewardVideoAdapter.super.markLoaded();
                if (callback != null) {
                    callback.onLoaded(config.getKey());
                }
            }
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            LogHelper.d("Video failed callback from " + getType());
            // A failed preload passes the SDK's error code on in the message; markLoaded is not
            // called.
            if (callback != null) {
                callback.onFailed(config.getKey(), "ApplovinRewardVideoAdapter failed with code: " + errorCode);
            }
        }
    };

    AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            LogHelper.d("Video opened callback from " + getType());
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            LogHelper.d("Video closed callback from " + getType());
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    };
    AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            LogHelper.d("Video clicked callback from " + getType());
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }
    };
    AppLovinAdVideoPlaybackListener playbackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
            LogHelper.d("Video rewarded callback from " + getType());
            // Reward needs fullyWatched. percentViewed is ignored, so a video stopped at 90% earns
            // nothing.
            if (fullyWatched && adListener != null) {
                adListener.onAdRewarded();
            }
        }
    };
}
