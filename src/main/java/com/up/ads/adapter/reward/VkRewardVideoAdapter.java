/*
 * Wraps the myTarget InterstitialAd as a rewarded-video adapter. load parses networkId as the
 * integer slot id, sets user consent, replaces any previous ad with a new one bound to vkListener,
 * and starts loading. vkListener sets the loaded flag on onLoad and clears it on no-ad, display
 * and dismiss, so isReady holds only between a successful load and the next display. Load results
 * go to the AdLoadCallback saved by the latest load, and display events go to the adListener from
 * the base class.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetPrivacy;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

/**
 * 适配VK广告
 */
public class VkRewardVideoAdapter extends BaseRewardAdapter {
    private AdLoadCallback callback;

    private Context context;
    /**
     * True only between onLoad and the next no-ad, display or dismiss, or a new load; isReady
     * depends on it.
     */
    private boolean loaded = false;

    private VkRewardVideoAdapter(Context context) {
        this.context = context;
    }

    public static VkRewardVideoAdapter create(Context context) {
        return new VkRewardVideoAdapter(context);
    }

    @Override
    public String getType() {
        return AdNetwork.VK.getName();
    }

    @Override
    public void load(AdLoadCallback callback) {
        if (config == null) {
            return;
        }
        // An empty networkId, or no config, returns without calling the callback, so the caller
        // hears nothing.
        if (TextUtils.isEmpty(config.networkId)) {
            LogHelper.w("VkRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        this.callback = callback;

        int slotId = 0;
        try {
            // networkId must parse as an int. "123456" gives slot 123456, while "12a" throws, is
            // caught, and reports failure with the raw id before any ad is created.
            slotId = Integer.parseInt(config.networkId);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onFailed(config.getKey(), "VkRewardVideoAdapter failed with slot id: " + config.networkId);
            }
            return;
        }

        // Consent is set before the ad object is created, and a fresh InterstitialAd is built on
        // every load, the previous one destroyed.
        MyTargetPrivacy.setUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context));
        destroy();
        interstitialAd = new InterstitialAd(slotId, context);
        interstitialAd.setListener(vkListener);

        // Cleared before loading, so a ready state from the replaced ad does not survive into the
        // new load.
        loaded = false;
        super.markLoading();
        interstitialAd.load();
    }

    private InterstitialAd interstitialAd;

    @Override
    public boolean isReady() {
        return interstitialAd != null && loaded && AdapterVersions.hasVkSdk();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // The listener is detached before destroying, so the old ad no longer reaches
            // vkListener and cannot flip loaded.
            interstitialAd.setListener(null);
            interstitialAd.destroy();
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
    InterstitialAd.InterstitialAdListener vkListener = new InterstitialAd.InterstitialAdListener() {
        @Override
        public void onLoad(InterstitialAd interstitialAd) {
            LogHelper.d("Video loaded callback from " + getType());
            VkRewardVideoAdapter.super.markLoaded();
            // Set after markLoaded; this is the only place loaded becomes true.
            loaded = true;
            if (callback != null) {
                callback.onLoaded(config.getKey());
            }
        }

        @Override
        public void onNoAd(String s, InterstitialAd interstitialAd) {
            LogHelper.d("Video failed callback from " + getType());
            loaded = false;
            if (callback != null) {
                callback.onFailed(config.getKey(), "VkRewardVideoAdapter failed with message: " + s);
            }
        }

        @Override
        public void onClick(InterstitialAd interstitialAd) {
            LogHelper.d("Video clicked callback from " + getType());
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onDismiss(InterstitialAd interstitialAd) {
            LogHelper.d("Video closed callback from " + getType());
            // Cleared on dismiss as well as on display, so a shown ad never counts as ready again.
            loaded = false;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onVideoCompleted(InterstitialAd interstitialAd) {
            LogHelper.d("Video rewarded callback from " + getType());
            if (adListener != null) {
                // The reward comes from video completion, separate from the dismiss that closes
                // the ad.
                adListener.onAdRewarded();
            }
        }

        @Override
        public void onDisplay(InterstitialAd interstitialAd) {
            LogHelper.d("Video opened callback from " + getType());
            // Cleared as soon as the ad displays, so the same ad cannot be shown twice; a new load
            // is needed.
            loaded = false;
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }
    };


}
