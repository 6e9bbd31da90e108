/*
 * Loads and shows Vungle rewarded videos for one placement reference id. load reports a playable
 * placement at once, loads directly when Vungle is already initialized, and otherwise starts
 * Vungle. A static flag shared by all instances guards that start. A successful init applies the
 * consent status and loads the ad. loadCallback and the init's auto-cache callback report results
 * to the stored AdLoadCallback, and playCallback passes show events for this placement to
 * adListener.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.core.callback.AdLoadCallback;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

/**
 * Vungle的激励广告Adapter
 *
 */
public class VungleRewardAdapter extends BaseRewardAdapter {

    private AdLoadCallback adCallback;
    /**
     * Stored as the application context, so the adapter holds no Activity.
     */
    private Context context;

    private String appId;
    private String placementId;

    /**
     * Static, so one pending Vungle.init covers all instances; only an init error clears it, which
     * lets a later load try again.
     */
    private static boolean initInProgress;
    /**
     * Consent version sent with the status after a successful init.
     */
    private static String consentVersion = "1.0.0";

    public static VungleRewardAdapter create(Context context) {
        return new VungleRewardAdapter(context);
    }

    private VungleRewardAdapter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getType() {
        return AdNetwork.VUNGLE.getName();
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void load(final AdLoadCallback callback) {
        if (config != null) {
            // Both ids are required; if either is empty the load only logs and the callback is
            // never called.
            if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.placementReferenceId)) {
                LogHelper.w("VungleRewardVideoAdapter 配置有错，请检查配置参数");
            } else {
                this.adCallback = callback;
                this.appId = config.appId;
                this.placementId = config.placementReferenceId;

                try {
                    // An already playable placement is reported as loaded at once, keyed as the
                    // SDK callbacks' prefix + "_" + placement.
                    if (Vungle.isInitialized() && isReady()) {
                        super.markReady();
                        if (callback != null) {
                            callback.onLoaded(config.prefix + "_" + placementId);
                        }
                        return;
                    }

                    // Initialized but not yet playable: the placement is requested now.
                    if (Vungle.isInitialized()) {
                        loadAdNow();
                        return;
                    }

                    // While an init started by any instance is pending, a new load starts nothing.
                    // On success, only the adapter whose load started the init loads its
                    // placement.
                    if (!initInProgress) {
                        initInProgress = true;
                        Vungle.init(appId, context.getApplicationContext(), new InitCallback() {
                            @Override
                            public void onSuccess() {

                                LogHelper.d("Video inited callback from " + getType());
                                // A throw while updating consent is ignored so the load still
                                // runs; accepted privacy info maps to OPTED_IN, anything else to
                                // OPTED_OUT.
                                try {
                                    // 按用户的隐私授权情况更新同意状态
                                    Vungle.updateConsentStatus(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context) ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, consentVersion);
                                } catch (Throwable exception) {
                                    // ignore
                                }
                                loadAdNow();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // Clearing the flag lets a later load retry init; this failure is
                                // keyed by config.getKey().
                                initInProgress = false;
                                if (adCallback != null) {
                                    adCallback.onFailed(config.getKey(), "VungleRewardVideoAdapter init failed, throwable: " + throwable);
                                }
                            }

                            @Override
                            public void onAutoCacheAdAvailable(String placementReferenceId) {
                                // Auto-cached ads are keyed as prefix + "_" + placement. For
                                // example, "vg" with "P1" gives "vg_P1".
                                VungleRewardAdapter.super.markReady();
                                if (adCallback != null) {
                                    adCallback.onLoaded(config.prefix + "_" + placementReferenceId);
                                }
                            }
                        });
                    }

                } catch (Throwable throwable) {
                    // A throw from the readiness, load or init calls above is reported to the
                    // callback under config.getKey().
                    if (adCallback != null) {
                        adCallback.onFailed(config.getKey(), "VungleRewardVideoAdapter init exception: " + throwable);
                    }
                }
            }
        }
    }


    private void loadAdNow() {
        try {
            // Marks loading, then requests the placement; the result comes back through
            // loadCallback, and a throw is reported at once.
            super.markLoading();
            Vungle.loadAd(placementId, loadCallback);
        } catch (Throwable throwable) {
            if (adCallback != null) {
                adCallback.onFailed(config.getKey(), "VungleRewardVideoAdapter failed, throwable: " + throwable);
            }
        }
    }

    @Override
    public boolean isReady() {
        // placementId is set only by load, so the answer depends on a load having run first.
        return Vungle.canPlayAd(placementId);
    }

    @Override
    public void show() {
        if (isReady()) {
            // Each show uses a new default AdConfig; nothing happens if the placement cannot play.
            Vungle.playAd(placementId, new AdConfig(), playCallback);
        }
    }

    @Override
    public void destroy() {

    }

    LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementReferenceId) {
            LogHelper.d("Video loaded callback from " + getType());

            VungleRewardAdapter.super.markLoaded();

            if (adCallback != null) {
                adCallback.onLoaded(config.prefix + "_" + placementReferenceId);
            }
        }

        @Override
        public void onError(String placementReferenceId, Throwable throwable) {
            LogHelper.d("Video failed callback from " + getType());

            if (adCallback != null) {
                // Load errors are keyed by prefix + "_" + placement, like load successes, while
                // init errors use config.getKey().
                adCallback.onFailed(config.prefix + "_" + placementReferenceId, "VungleRewardVideoAdapter failed, throwable: " + throwable);
            }
        }
    };

    PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementReferenceId) {
            LogHelper.d("Video opened callback from " + getType());

            // Play callbacks for other placements are ignored, so only this adapter's placement
            // reaches its adListener.
            if (placementReferenceId.equals(placementId)) {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        }

        @Override
        public void onAdEnd(String placementReferenceId, boolean isClose, boolean isClick) {
            LogHelper.d("Video closed callback from " + getType() + ", close is " + isClose + ", click is " + isClick);
            if (placementReferenceId.equals(placementId)) {
                if (adListener != null) {
                    // Events go out in the order clicked, rewarded, closed; closed is sent
                    // whenever this placement ends and adListener is set.
                    if (isClick) {
                        adListener.onAdClicked();
                    }
                    // The SDK's first flag says the video was played to the end, which earns the
                    // reward.
                    if (isClose) {
                        adListener.onAdRewarded();
                    }
                    adListener.onAdClosed();
                }
            }
        }

        @Override
        public void onError(String placementReferenceId, Throwable throwable) {

        }
    };
}
