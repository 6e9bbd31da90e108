/*
 * Adapts the maio SDK to the reward-adapter interface, with one adapter per Activity. load accepts
 * a zone from config, remembers it together with the callback, and starts the SDK on the first
 * valid load only. The single listener given at init reports availability and failures for any
 * zone through the static loadCallback. It forwards open, click, finish and close to adListener
 * only for the zone of the instance that ran init. isReady and show ask the SDK directly about the
 * stored zone.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.LogHelper;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

public class MaioRewardVideoAdapter extends BaseRewardAdapter {
    /**
     * Static and set before MaioAds.init, so init runs at most once per process; later load()
     * calls on any instance only take their zone and callback.
     */
    public static boolean initialized = false;
    /** The latest load's callback, which the SDK's one listener (made at init) reports to. */
    private static AdLoadCallback loadCallback;
    private Activity activity;
    /**
     * Null until a load with a valid zone; isReady and show pass it to the SDK.
     */
    private String zoneId;

    /**
     * Builds a new adapter on every call; a non-Activity context gives null.
     */
    public static MaioRewardVideoAdapter create(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        return new MaioRewardVideoAdapter(context);
    }

    private MaioRewardVideoAdapter(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.MAIO.getName();
    }

    @Override
    public void load(final AdLoadCallback callback) {
        if (this.config != null) {
            // An empty zone or "0" counts as unset: a warning is logged and the callback is never
            // called.
            if (TextUtils.isEmpty(this.config.zoneId) || this.config.zoneId.equals("0")) {
                LogHelper.w("MaioRewardVideoAdapter 广告位为空，请检查配置参数");
            } else {
                // zoneId is taken from config on every load; a zone that can already show is
                // reported loaded at once.
                this.zoneId = this.config.zoneId;
                loadCallback = callback;
                // If the SDK is started but the zone cannot show yet, nothing happens here, and
                // the result arrives later through onChangedCanShow.
                if (initialized && isReady()) {
                    super.markReady();
                    if (callback != null) {
                        callback.onLoaded(this.config.prefix + "_" + this.zoneId);
                    }
                } else if (!initialized) {
                    // The flag is set before init runs, so later loads never call init again,
                    // whatever init's outcome.
                    initialized = true;
                    super.markLoading();
                    // The listener belongs to this instance, so events later use this instance's
                    // zoneId, config and adListener, even when another instance made the latest
                    // load.
                    MaioAds.init(this.activity, this.config.mediaId, new MaioAdsListener() {
                        public void onInitialized() {
                        }

                        // Only a change to showable is reported, for any zone; the key is
                        // prefix + "_" + zone, e.g. "p" and "z1" give "p_z1".
                        public void onChangedCanShow(String zoneEid, boolean newValue) {
                            // A change to not-showable is ignored, and no failure is reported for
                            // it.
                            if (newValue) {
                                LogHelper.d("Video loaded callback from " + MaioRewardVideoAdapter.this.getType());
                                MaioRewardVideoAdapter.super.markLoaded();
                                if (loadCallback != null) {
                                    loadCallback.onLoaded(MaioRewardVideoAdapter.this.config.prefix + "_" + zoneEid);
                                }
                            }
                        }

                        public void onOpenAd(String zoneEid) {
                            LogHelper.d("Video opened callback from " + MaioRewardVideoAdapter.this.getType());
                            // Events for other zones do not reach adListener; an empty stored zone
                            // matches nothing.
                            if (!TextUtils.isEmpty(MaioRewardVideoAdapter.this.zoneId) && MaioRewardVideoAdapter.this.zoneId.equals(zoneEid)) {
                                if (MaioRewardVideoAdapter.this.adListener != null) {
                                    MaioRewardVideoAdapter.this.adListener.onAdOpened();
                                }
                            }
                        }

                        public void onStartedAd(String zoneEid) {

                        }

                        // Playtime, skipped and duration are not checked: each finish for the
                        // matching zone is reported as a reward.
                        public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneEid) {
                            if (!TextUtils.isEmpty(MaioRewardVideoAdapter.this.zoneId) && MaioRewardVideoAdapter.this.zoneId.equals(zoneEid)) {
                                if (MaioRewardVideoAdapter.this.adListener != null) {
                                    MaioRewardVideoAdapter.this.adListener.onAdRewarded();
                                }
                            }
                        }

                        public void onClosedAd(String zoneEid) {
                            LogHelper.d("Video closed callback from " + MaioRewardVideoAdapter.this.getType());
                            if (!TextUtils.isEmpty(MaioRewardVideoAdapter.this.zoneId) && MaioRewardVideoAdapter.this.zoneId.equals(zoneEid)) {
                                if (MaioRewardVideoAdapter.this.adListener != null) {
                                    MaioRewardVideoAdapter.this.adListener.onAdClosed();
                                }
                            }
                        }

                        public void onClickedAd(String zoneEid) {
                            LogHelper.d("Video clicked callback from " + MaioRewardVideoAdapter.this.getType());
                            if (!TextUtils.isEmpty(MaioRewardVideoAdapter.this.zoneId) && MaioRewardVideoAdapter.this.zoneId.equals(zoneEid)) {
                                if (MaioRewardVideoAdapter.this.adListener != null) {
                                    MaioRewardVideoAdapter.this.adListener.onAdClicked();
                                }
                            }
                        }

                        // Failures for any zone are reported under prefix + "_" + zone, with the
                        // reason's text appended.
                        public void onFailed(FailNotificationReason reason, String zoneEid) {
                            LogHelper.d("Video failed callback from " + MaioRewardVideoAdapter.this.getType());
                            if (loadCallback != null) {
                                loadCallback.onFailed(MaioRewardVideoAdapter.this.config.prefix + "_" + zoneEid, "MaioRewardVideoAdapter failed with message: " + reason);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        try {
            // True only when the SDK says the zone can show and the maio SDK is present; any
            // throwable, such as the SDK missing at runtime, yields false.
            if (MaioAds.canShow(this.zoneId) && AdapterVersions.hasMaioSdk()) {
                return true;
            }
        } catch (Throwable th) {
        }
        return false;
    }

    @Override
    public void show() {
        // Nothing is shown, and no event is sent, when the zone is not ready.
        if (isReady()) {
            MaioAds.show(this.zoneId);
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
}
