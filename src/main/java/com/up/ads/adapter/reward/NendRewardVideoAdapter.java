/*
 * Adapts Nend rewarded video to BaseRewardAdapter, with a new adapter per call that is built only
 * for an Activity, which show later uses to present the ad. load checks apiKey and spotId, then
 * either reports an already-loaded ad at once or creates the NendAdRewardedVideo once and loads
 * it. nendListener sends load results to the callback from the latest load and playback events to
 * the inherited adListener. destroy detaches the listener and releases the ad, so the next load
 * builds a new one.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.LogHelper;
import com.up.ads.core.callback.AdLoadCallback;

import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdRewardedVideo;
import net.nend.android.NendAdVideo;

/**
 * 非单例的设计模式
 */
public class NendRewardVideoAdapter extends BaseRewardAdapter {
    private NendAdRewardedVideo nendRewardedVideo;
    private Activity activity;
    private AdLoadCallback rewardListener;

    /**
     * Returns null for any context that is not an Activity, so callers must check the result
     * before use.
     */
    public static NendRewardVideoAdapter getInstance(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        return new NendRewardVideoAdapter(context);
    }

    private NendRewardVideoAdapter(Context context) {
        // The cast cannot fail because getInstance admits only Activity contexts.
        this.activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.NEND.getName();
    }

    @Override
    public void load(AdLoadCallback loadCallback) {
        if (config == null) {
            return;
        }
        // A spotId of 0 is treated as missing, the same as an empty apiKey.
        if (TextUtils.isEmpty(config.apiKey) || config.spotId == 0) {
            LogHelper.w("NendRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }
        rewardListener = loadCallback;
        String apiKey = config.apiKey;
        int spotId = config.spotId;
        // If an earlier loaded ad is still unshown, success is reported synchronously without a
        // new request. The listener is reattached so later events reach this adapter.
        if (isReady()) {
            super.markReady();
            nendRewardedVideo.setAdListener(nendListener);
            if (rewardListener != null) {
                rewardListener.onLoaded(config.getKey());
            }
        } else {
            // The ad is built with the application context from UPAdsSdk and reused. apiKey and
            // spotId are read into it only when it is created, so config changes take effect only
            // after destroy.
            if (nendRewardedVideo == null) {
                nendRewardedVideo = new NendAdRewardedVideo(UPAdsSdk.getContext(), spotId, apiKey);
            }
            nendRewardedVideo.setAdListener(nendListener);
            super.markLoading();
            nendRewardedVideo.loadAd();
        }

    }

    @Override
    public boolean isReady() {
        // Readiness comes from the Nend SDK's own loaded state plus the check that the Nend SDK is
        // present.
        return nendRewardedVideo != null && nendRewardedVideo.isLoaded() && AdapterVersions.hasNendSdk();
    }

    @Override
    public void show() {
        if (isReady()) {
            nendRewardedVideo.showAd(activity);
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
        if (nendRewardedVideo != null) {
            // The listener is detached before release so no callbacks arrive for a discarded ad.
            nendRewardedVideo.setAdListener(null);
            nendRewardedVideo.releaseAd();
            nendRewardedVideo = null;
        }
    }

    /**
     * 回调接口
     */
    NendAdRewardedListener nendListener = new NendAdRewardedListener() {
        @Override
        public void onLoaded(NendAdVideo nendAdVideo) {
            LogHelper.d("Video loaded callback from " + getType());
            NendRewardVideoAdapter.super.markLoaded();
            if (rewardListener != null) {
                rewardListener.onLoaded(config.getKey());
            }
        }

        @Override
        public void onFailedToLoad(NendAdVideo nendAdVideo, int errorCode) {
            LogHelper.d("Video failed callback from " + getType());
            if (rewardListener != null) {
                rewardListener.onFailed(config.getKey(), "NendRewardVideoAdapter failed with code: " + errorCode);
            }
        }

        @Override
        public void onFailedToPlay(NendAdVideo nendAdVideo) {
            // Nend passes no reason here, so a fixed message is reported as the show failure.
            LogHelper.w("Video open fail callback from " + getType());
            if (adListener != null) {
                adListener.onAdShowFailed("Nend Video callback no message");
            }
        }

        @Override
        public void onShown(NendAdVideo nendAdVideo) {

        }

        @Override
        public void onClosed(NendAdVideo nendAdVideo) {
            LogHelper.d("Video closed callback from " + getType());
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onStarted(NendAdVideo nendAdVideo) {
            // onStarted, not onShown, is the event reported as opened.
            LogHelper.d("Video opened callback from " + getType());
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onStopped(NendAdVideo nendAdVideo) {

        }

        @Override
        public void onCompleted(NendAdVideo nendAdVideo) {

        }

        @Override
        public void onAdClicked(NendAdVideo nendAdVideo) {
            LogHelper.d("Video clicked callback from " + getType());
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onInformationClicked(NendAdVideo nendAdVideo) {

        }

        @Override
        public void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem nendAdRewardItem) {
            LogHelper.d("Video rewarded callback from " + getType());
            if (adListener != null) {
                adListener.onAdRewarded();
            }
        }
    };
}
