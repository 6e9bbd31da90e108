/*
 * Wraps the Helium rewarded-video SDK as a reward adapter that is used only when the config's
 * newBiddingOpen flag is on. create hands out one shared instance, and load starts the SDK once
 * per process through the static initialized flag. After the SDK starts, load applies the COPPA
 * and GDPR flags and then requests an ad; later loads either request again or report an ad that is
 * already ready. One listener field serves every request: bid and cache results go to the callback
 * from the latest load, and show, close and reward events go to adListener.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.ad.HeliumRewardedAd;
import com.chartboost.heliumsdk.ad.HeliumRewardedAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.config.AdsConfigManager;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.utils.StringUtils;

import java.util.HashMap;

public class HeliumRewardVideoAdapter extends BaseRewardAdapter {
    /**
     * One shared adapter: every create() returns this instance, holding the latest Activity passed
     * in.
     */
    private static HeliumRewardVideoAdapter instance;
    private Activity activity;
    /**
     * Set to true only after a successful didInitialize; an init error resets it to false, so the
     * next load calls HeliumSdk.start again.
     */
    public static boolean initialized = false;

    /**
     * Overwritten by each load that passes the checks; the listener reports to whichever callback
     * was stored last.
     */
    private AdLoadCallback callback;
    /**
     * Replaced by every loadAd, so isReady and show always act on the newest request.
     */
    private HeliumRewardedAd rewardedAd;

    private HeliumRewardVideoAdapter(Context context) {
        this.activity = (Activity) context;
    }

    /**
     * Returns null when newBiddingOpen is off or the context is not an Activity; otherwise it
     * returns the shared instance, built under the class lock on first use.
     */
    public static HeliumRewardVideoAdapter create(Context context) {
        HeliumRewardVideoAdapter rewardVideoAdapter = null;
        if (AdsConfigManager.getInstance().newBiddingOpen && context instanceof Activity) {
            if (instance == null) {
                synchronized (HeliumRewardVideoAdapter.class) {
                    if (instance == null) {
                        instance = new HeliumRewardVideoAdapter(context);
                    }
                }
            }
            // Runs on every call, so the SDK lifecycle hooks and the privacy check use the
            // Activity from the latest create.
            instance.activity = (Activity) context;
            rewardVideoAdapter = instance;
        }
        return rewardVideoAdapter;
    }


    @Override
    public String getType() {
        return AdNetwork.CHARTBOOST_N.getName();
    }

    @Override
    public void load(final AdLoadCallback callback) {
        if (!AdsConfigManager.getInstance().newBiddingOpen) {
            LogHelper.cpLogW("HeliumRewardVideoAdapter not new_bidding_open, skip load");
            return;
        }
        // With no config, or with any credential missing below, load returns without calling the
        // callback.
        if (this.config == null) {
            return;
        }
        if (TextUtils.isEmpty(this.config.appId) || TextUtils.isEmpty(this.config.appSignature) || TextUtils.isEmpty(this.config.placementId)) {
            LogHelper.w("HeliumRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        // Stored before start so the init-failure path below can report through it.
        this.callback = callback;
        // There are three cases: the SDK is not started yet (start it, then load inside
        // didInitialize); it is started but nothing is showable (request a new ad); or an ad is
        // ready (report it as loaded at once).
        if (!initialized) {
            HeliumSdk.start(this.activity, this.config.appId, this.config.appSignature, new HeliumSdk.HeliumSdkListener() {
                @Override
                public void didInitialize(Error error) {
                    if (error != null) {
                        LogHelper.d("Video init failed callback from " + HeliumRewardVideoAdapter.this.getType());
                        if (HeliumRewardVideoAdapter.this.callback != null) {
                            HeliumRewardVideoAdapter.this.callback.onFailed(HeliumRewardVideoAdapter.this.config.getKey(), "HeliumRewardVideoAdapter init failed, throwable: " + error.getMessage());
                        }
                        HeliumRewardVideoAdapter.initialized = false;
                        return;
                    }
                    LogHelper.d("Video inited callback from " + HeliumRewardVideoAdapter.this.getType() + " didInitialize");
                    // COPPA is set only when both the child flag and the coppa config are
                    // true.
                    if (UPAdsSdk.isChild() && AdsConfigManager.getInstance().coppa) {
                        HeliumSdk.setSubjectToCoppa(true);
                    } else {
                        HeliumSdk.setSubjectToCoppa(false);
                    }
                    // Both GDPR calls follow one value: true and true when privacy info was
                    // accepted, otherwise false and false.
                    if (AccessPrivacyInfoManager.isPrivacyInfoAccepted(HeliumRewardVideoAdapter.this.activity)) {
                        HeliumSdk.setSubjectToGDPR(true);
                        HeliumSdk.setUserHasGivenConsent(true);
                    } else {
                        HeliumSdk.setSubjectToGDPR(false);
                        HeliumSdk.setUserHasGivenConsent(false);
                    }
                    HeliumRewardVideoAdapter.initialized = true;
                    // The request is made only after the COPPA and GDPR flags are set.
                    HeliumRewardVideoAdapter.this.loadAd();
                }
            });
        } else if (!isReady()) {
            loadAd();
        } else {
            super.markReady();
            if (callback != null) {
                callback.onLoaded(this.config.getKey());
            }
        }
    }

    private void loadAd() {
        super.markLoading();

        // The SDK lifecycle hooks are called with the current Activity before each request, and
        // again before each show.
        HeliumSdk.onCreate(activity);
        HeliumSdk.onStart(activity);
        HeliumSdk.onResume(activity);

        rewardedAd = new HeliumRewardedAd(config.placementId, listener);
        rewardedAd.load();
    }

    @Override
    public boolean isReady() {
        // False until some load has created an ad and the SDK reports it ready to show.
        return rewardedAd != null && rewardedAd.readyToShow();
    }

    @Override
    public void show() {
        // When nothing is ready, show does nothing and sends no failure event.
        if (isReady()) {
            HeliumSdk.onCreate(activity);
            HeliumSdk.onStart(activity);
            HeliumSdk.onResume(activity);
            rewardedAd.show();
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
     * Shared by every HeliumRewardedAd this adapter creates.
     */
    HeliumRewardedAdListener listener = new HeliumRewardedAdListener() {
        @Override
        public void didReceiveWinningBid(String placementID, HashMap<String, String> metadata) {
            LogHelper.i("HeliumRewardVideoAdapter didReceiveWinningBid of " + placementID);
            for (String key : metadata.keySet()) {
                LogHelper.i("key is " + key + " and value is " + metadata.get(key));
            }
            // The full metadata map travels as JSON alongside the parsed price.
            String extraInfo = StringUtils.convertMapToJson(metadata);
            // Stays at -1 when "price" is missing or not a number. For example, "1.25" gives 1.25,
            // while a null entry makes parseDouble throw, the error is caught, and the price is
            // -1.
            double price = -1;
            try {
                price = Double.parseDouble(metadata.get("price"));
            } catch (Throwable e) {
            }
            if (callback != null) {
                callback.onBidLoaded(config.getKey(), price, "", extraInfo);
            }
        }

        @Override
        public void didShow(String placementID, Error error) {
            // A show error goes to onAdShowFailed; otherwise the ad counts as opened.
            if (error != null) {
                LogHelper.w("HeliumRewardVideoAdapter failed to show with message: " + error.getMessage());
                if (adListener != null) {
                    adListener.onAdShowFailed("Helium Video callback with " + error.getMessage());
                }
            } else {
                LogHelper.d("Video opened callback from " + getType());
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        }

        @Override
        public void didCache(String placementID, Error error) {
            // The cache result is the load result, and it is reported under config.getKey().
            if (error != null) {
                LogHelper.d("Video load failed callback from " + getType());
                if (callback != null) {
                    callback.onFailed(config.getKey(), "HeliumRewardVideoAdapter failed with message: " + error.getMessage());
                }
            } else {
                LogHelper.d("Video loaded callback from " + getType());
                if (callback != null) {
                    callback.onLoaded(config.getKey());
                }
            }
        }

        @Override
        public void didClose(String placementID, Error error) {
            LogHelper.d("Video closed callback from " + getType());
            // A close error is only logged; onAdClosed fires either way.
            if (error != null) {
                LogHelper.d("Video closed callback from " + getType() + " with error: " + error.getMessage());
            }
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void didReceiveReward(String placementID, String rewardText) {
            LogHelper.d("Video rewarded callback from " + getType());
            if (adListener != null) {
                adListener.onAdRewarded();
            }
        }
    };
}
