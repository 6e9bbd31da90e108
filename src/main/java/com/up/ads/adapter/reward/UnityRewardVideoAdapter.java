package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MetaData;
import com.up.ads.adapter.AdListenerHolder;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

/**
 * 适配Unity广告
 */
public class UnityRewardVideoAdapter extends BaseRewardAdapter {
    /**
     * Static, as the SDK keeps the listener of the instance that initialized it: its load results
     * go to the latest load of any instance.
     */
    private static AdLoadCallback callback;
    /**
     * This flag is static, so UnityAds is initialized once per process and shared by all
     * instances.
     */
    private static boolean initialized = false;

    private Activity activity;

    public static UnityRewardVideoAdapter create(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        return new UnityRewardVideoAdapter(context);
    }

    private UnityRewardVideoAdapter(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.UNITY.getName();
    }

    @Override
    public void load(AdLoadCallback callback) {
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.networkId) || TextUtils.isEmpty(config.placementId)) {
            LogHelper.w("UnityRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        UnityRewardVideoAdapter.callback = callback;
        // Once initialized, a placement that is already ready is reported loaded at once through
        // markReady, with no new request, under the listener's prefix + "_" + placement key.
        if (initialized && isReady()) {
            super.markReady();
            if (callback != null) {
                callback.onLoaded(config.prefix + "_" + config.placementId);
            }
            return;
        }

        // If the SDK is initialized but the placement is not ready, nothing is requested here;
        // loaded arrives later through onUnityAdsReady, to this load's callback.
        if (!initialized) {
            super.markLoading();
            MetaData gdprMetaData = new MetaData(activity);
            // Consent metadata is committed before initialize.
            gdprMetaData.set("gdpr.consent", AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
            gdprMetaData.commit();

            // The flag is set before initialize so that a second load never initializes again,
            // even before the SDK reports back.
            initialized = true;
            super.markLoading();
            UnityAds.initialize(activity, config.networkId, listener);
        }
    }

    @Override
    public boolean isReady() {
        // This queries the SDK by placement and reads config without a null check, so config must
        // be set first.
        return UnityAds.isReady(config.placementId) && AdapterVersions.hasUnitySdk();
    }

    @Override
    public void show() {
        if (isReady()) {
            UnityAds.show(activity, config.placementId);
        }
    }

    /**
     * Listeners go to the shared AdListenerHolder rather than adListener, because the SDK
     * callbacks read from it. A later adapter's listener replaces the earlier one.
     */
    @Override
    public void setAdListener(BaseAdListener adListener) {
        AdListenerHolder.setListener(adListener);
    }

    @Override
    public void destroy() {
        // This only clears the shared listener; the SDK stays initialized.
        AdListenerHolder.setListener(null);
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    IUnityAdsExtendedListener listener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            LogHelper.d("Video loaded callback from " + getType());
            UnityRewardVideoAdapter.super.markLoaded();
            if (callback != null) {
                // The ad id is built from prefix and placement: prefix "unity" with placement
                // "video" gives "unity_video". This fires for whichever placement becomes ready.
                callback.onLoaded(config.prefix + "_" + placementId);
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

        }

        @Override
        public void onUnityAdsStart(String placementId) {
            LogHelper.d("Video opened callback from " + getType());
            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdOpened();
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            LogHelper.d("Video clicked callback from " + getType());
            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClicked();
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            LogHelper.d("Video closed callback from " + getType());
            // A video played to the end earns the reward, reported before the close.
            if (finishState == UnityAds.FinishState.COMPLETED && AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdRewarded();
            }
            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClosed();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
            LogHelper.d("Video failed callback from " + getType());
            if (callback != null) {
                callback.onFailed(config.prefix + "_" + placementId, "UnityRewardVideoAdapter failed with code: " + unityAdsError.toString());
            }
        }
    };
}
