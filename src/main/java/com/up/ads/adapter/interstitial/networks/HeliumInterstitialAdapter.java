/*
 * Loads Chartboost Helium bidding interstitials when the configuration's newBiddingOpen flag is
 * on; both create and load check that flag. load starts HeliumSdk asynchronously the first time,
 * applies the COPPA and GDPR settings in the start callback, then calls loadAd.
 * HeliumRewardVideoAdapter.initialized is a start-up flag shared with the reward adapter: it is
 * set true only on a successful start. heliumListener reports winning bids and cache results to
 * the stored loadCallback, and show and close events to the inherited adListener.
 */
package com.up.ads.adapter.interstitial.networks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.ad.HeliumInterstitialAd;
import com.chartboost.heliumsdk.ad.HeliumInterstitialAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.adapter.reward.HeliumRewardVideoAdapter;
import com.up.ads.config.AdsConfigManager;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.utils.StringUtils;

import java.util.HashMap;

public class HeliumInterstitialAdapter extends BaseInterstitialAdapter {

    private com.up.ads.core.callback.AdLoadCallback loadCallback;
    private HeliumInterstitialAd interstitialAd;

    /**
     * Returns null unless bidding is enabled and the context is an Activity.
     */
    public static HeliumInterstitialAdapter create(Context context) {
        if(AdsConfigManager.getInstance().newBiddingOpen) {
            if (!(context instanceof Activity)) {
                return null;
            }
            return new HeliumInterstitialAdapter(context);
        }
        return null;
    }

    private Activity activity;

    private HeliumInterstitialAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.CHARTBOOST_N.getName();
    }

    @Override
    public void load(com.up.ads.core.callback.AdLoadCallback callback) {
        // Checked again at load time, because the flag may have changed since the adapter was
        // built.
        if(!AdsConfigManager.getInstance().newBiddingOpen) {
            LogHelper.cpLogW("HeliumInterstitialAdapter not new_bidding_open, skip load");
            return;
        }

        if (config == null) {
            return;
        }

        // Unlike the plain Chartboost adapter, an empty location is rejected here rather than
        // given a default.
        if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.appSignature) || TextUtils.isEmpty(config.location)) {
            LogHelper.w("HeliumInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        loadCallback = callback;

        // With the shared SDK started and an ad already ready to show, success is reported
        // straight away.
        if (HeliumRewardVideoAdapter.initialized && isReady()) {
            if (callback != null) {
                callback.onLoaded(config.getKey());
            }
        } else {
            if (!HeliumRewardVideoAdapter.initialized) {
                HeliumSdk.start(activity, config.appId, config.appSignature, new HeliumSdk.HeliumSdkListener() {
                    @Override
                    public void didInitialize(Error error) {
                        // A start error reports a failed load and leaves the shared flag false, so
                        // the next load calls start again.
                        if (error != null) {
                            LogHelper.d("Interstitial init failed callback from " + getType());
                            if (loadCallback != null) {
                                loadCallback.onFailed(config.getKey(),
                                        "HeliumInterstitialAdapter init failed, throwable: " + error.getMessage());
                            }
                            HeliumRewardVideoAdapter.initialized = false;
                            return;
                        }
                        LogHelper.d("Interstitial inited callback from " + getType() + " didInitialize");
                        // COPPA applies only when the user is a child and the configuration's
                        // coppa flag is also set.
                        if(UPAdsSdk.isChild() && AdsConfigManager.getInstance().coppa){
                            HeliumSdk.setSubjectToCoppa(true);
                        } else {
                            HeliumSdk.setSubjectToCoppa(false);
                        }
                        // Accepted privacy info sets both GDPR subject and consent to true;
                        // otherwise both are set false.
                        if(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity)){
                            HeliumSdk.setSubjectToGDPR(true);
                            HeliumSdk.setUserHasGivenConsent(true);
                        }else{
                            HeliumSdk.setSubjectToGDPR(false);
                            HeliumSdk.setUserHasGivenConsent(false);
                        }

                        HeliumRewardVideoAdapter.initialized = true;
                        loadAd();
                    }
                });
            } else {
                loadAd();
            }
        }
    }

    /**
     * Each call builds a new HeliumInterstitialAd, replacing any earlier one, and isReady then
     * checks only the new ad.
     */
    private void loadAd(){
        super.markLoading();

        HeliumSdk.onCreate(activity);
        HeliumSdk.onStart(activity);
        HeliumSdk.onResume(activity);

        interstitialAd = new HeliumInterstitialAd(config.location, heliumListener);
        interstitialAd.load();
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.readyToShow();
    }

    @Override
    public void show() {
        if (isReady()) {
            HeliumSdk.onCreate(activity);
            HeliumSdk.onStart(activity);
            HeliumSdk.onResume(activity);

            interstitialAd.show();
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

    HeliumInterstitialAdListener heliumListener = new HeliumInterstitialAdListener() {

        @Override
        public void didReceiveWinningBid(String placement, HashMap<String, String> winningBidMetrics) {
            LogHelper.i("HeliumInterstitialAdapter didReceiveWinningBid of " + placement);
            for(String key : winningBidMetrics.keySet()) {
                LogHelper.i("key is " + key + " and value is " + winningBidMetrics.get(key));
            }

            String extra = StringUtils.convertMapToJson(winningBidMetrics);

            // A missing or non-numeric "price" makes parsing throw, which is caught, so the price
            // stays -1; for example "1.25" gives 1.25, while an absent key gives -1.
            double price = -1;
            try {
                price = Double.parseDouble(winningBidMetrics.get("price"));
            } catch(Throwable throwable){

            }

            if(loadCallback != null){
                loadCallback.onBidLoaded(config.getKey(), price, "", extra);
            }
        }

        @Override
        public void didCache(String placementName, Error error) {
            // A winning bid and this cache result each reach the callback separately, one through
            // onBidLoaded and one through onLoaded or onFailed.
            if (error != null) {
                LogHelper.d("Interstitial load failed callback from " + getType());
                if (loadCallback != null) {
                    loadCallback.onFailed(config.getKey(),
                            "HeliumInterstitialAdapter failed with message: " + error.getMessage());
                }
            } else {
                LogHelper.d("Interstitial loaded callback from " + getType());
                if (loadCallback != null) {
                    loadCallback.onLoaded(config.getKey());
                }
            }
        }

        @Override
        public void didShow(String placementName, Error error) {
            // A show error goes to onAdShowFailed, and no opened event follows.
            if (error != null) {
                LogHelper.w("HeliumInterstitialAdapter failed to show with message: " + error.getMessage());
                if (adListener != null) {
                    adListener.onAdShowFailed("Helium Interstitial callback with " + error.getMessage());
                }
            } else {
                LogHelper.d("Interstitial opened callback from " + getType());
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        }

        @Override
        public void didClose(String placementName, Error error) {
            LogHelper.d("Interstitial closed callback from " + getType());

            // A close error is only logged; onAdClosed is still reported.
            if (error != null) {
                LogHelper.d("Interstitial closed callback from " + getType() + " with error: " + error.getMessage());
            }

            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    };
}
