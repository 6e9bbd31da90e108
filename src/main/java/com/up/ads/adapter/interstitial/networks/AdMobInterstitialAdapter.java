/*
 * Wraps the Google Mobile Ads InterstitialAd behind the base interstitial adapter. load builds an
 * AdRequest with privacy and child extras, then posts the listener setup and loadAd call to the
 * main thread. googleAdListener routes load results to the loadCallback saved by load, and display
 * events to the inherited adListener. The volatile adLoaded flag mirrors the SDK's loaded state so
 * that isReady can answer off the main thread. The single InterstitialAd instance lives until
 * destroy.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.thread.AdsThreadHelper;

public class AdMobInterstitialAdapter extends BaseInterstitialAdapter {

    /**
     * Set on each load; googleAdListener reports load success or failure to whichever callback was
     * stored last.
     */
    private com.up.ads.core.callback.AdLoadCallback loadCallback;
    /**
     * Written by the listener callbacks and read by isReady off the main thread, hence volatile.
     */
    private volatile boolean adLoaded = false;
    private InterstitialAd interstitialAd;

    public static AdMobInterstitialAdapter create(Context context) {
        return new AdMobInterstitialAdapter(context);
    }

    /**
     * The context is ignored; the ad is built later with UPAdsSdk.getContext().
     */
    private AdMobInterstitialAdapter(Context context) {

    }

    @Override
    public String getType() {
        return AdNetwork.ADMOB.getName();
    }

    @Override
    public void load(final com.up.ads.core.callback.AdLoadCallback callback) {
        // Both early returns leave the callback uncalled, so the caller receives neither success
        // nor failure.
        if (config == null) {
            return;
        }

        if (TextUtils.isEmpty(config.adUnitId)) {
            LogHelper.w("AdmobInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        loadCallback = callback;

        // MobileAds is initialized on every load that has an appId, not only the first.
        if (!TextUtils.isEmpty(config.appId)) {
            MobileAds.initialize(UPAdsSdk.getContext(), config.appId);
        }

        final Bundle extras = new Bundle();
        // Requests non-personalized ads ("npa") while privacy info has not been accepted.
        if(!AccessPrivacyInfoManager.isPrivacyInfoAccepted(UPAdsSdk.getContext())){
            extras.putString("npa", "1");
        }
        //Coppa or EU consent
        AdRequest.Builder builder = new AdRequest.Builder();
        if(UPAdsSdk.isChild()) {
            extras.putString("max_ad_content_rating", "G");
            builder.tagForChildDirectedTreatment(true);
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        // The ad is created once and reused, so a changed config.adUnitId takes effect only after
        // destroy clears it.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(UPAdsSdk.getContext());
            interstitialAd.setAdUnitId(config.adUnitId);
        }
        // Cleared before the request so that off-main isReady stays false until onAdLoaded fires.
        adLoaded = false;

        final AdRequest adRequest = builder.build();

        AdsThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialAd.setAdListener(googleAdListener);

                    // The loading mark comes before loadAd, so it is already in place when a fast
                    // callback arrives.
                    AdMobInterstitialAdapter.super.markLoading();
                    interstitialAd.loadAd(adRequest);
                } catch (Throwable throwable) {
                    // Any throwable from the SDK becomes a failed load for the config key, instead
                    // of escaping the main-thread runnable.
                    if (callback != null) {
                        callback.onFailed(config.getKey(),
                                "AdmobInterstitialAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });


    }

    @Override
    public boolean isReady() {
        boolean isReady = false;
        // On the main thread the SDK's own isLoaded is asked; elsewhere the adLoaded flag is used
        // instead.
        if(AdsThreadHelper.isMainThread()){
            isReady = interstitialAd != null && interstitialAd.isLoaded();
        }else{
            isReady = interstitialAd != null && adLoaded;
        }
        return isReady && AdapterVersions.hasAdmobSdk();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        // Detaching the listener stops later events from reaching this adapter, and the next load
        // builds a fresh ad.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    AdListener googleAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            LogHelper.d("Interstitial closed callback from " + getType());
            super.onAdClosed();
            // Closing, failing and opening each clear adLoaded, so off-main isReady turns false
            // once the ad is shown.
            adLoaded = false;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogHelper.d("Interstitial failed callback from " + getType());
            super.onAdFailedToLoad(errorCode);
            adLoaded = false;
            if (loadCallback != null) {
                loadCallback.onFailed(config.getKey(),
                        "AdmobInterstitialAdapter failed with code: " + errorCode);
            }
        }

        @Override
        public void onAdLeftApplication() {
            // Leaving the application is the only event reported to adListener as a click.
            LogHelper.d("Interstitial clicked callback from " + getType());
            super.onAdLeftApplication();
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdOpened() {
            LogHelper.d("Interstitial opened callback from " + getType());
            super.onAdOpened();
            adLoaded = false;
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onAdLoaded() {
            LogHelper.d("Interstitial loaded callback from " + getType());
            super.onAdLoaded();
            adLoaded = true;
            if (loadCallback != null) {
                loadCallback.onLoaded(config.getKey());
            }
        }
    };
}
