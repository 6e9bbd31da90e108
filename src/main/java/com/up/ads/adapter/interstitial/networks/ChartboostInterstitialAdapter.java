/*
 * Drives the Chartboost SDK, which is used through static calls and needs an Activity. load sets
 * the SDK-wide delegate on first use, replays the activity lifecycle calls, and requests a cached
 * interstitial for config.location. Results reach this adapter through chartboostDelegate.
 * ChartboostRewardAdapter.initialized is a flag shared with the reward adapter: didInitialize sets
 * it, and load checks it to avoid starting the SDK twice. Because one delegate serves the whole
 * SDK, rewarded-video load events are forwarded to the reward adapter's delegate. Show events
 * reach the listener stored in AdListenerHolder, not the inherited adListener.
 */
package com.up.ads.adapter.interstitial.networks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.up.ads.adapter.AdListenerHolder;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.adapter.reward.ChartboostRewardAdapter;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class ChartboostInterstitialAdapter extends BaseInterstitialAdapter {

    private com.up.ads.core.callback.AdLoadCallback loadCallback;

    /**
     * Returns null for any non-Activity context, because the SDK calls below need an Activity.
     */
    public static ChartboostInterstitialAdapter create(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        } else {
            return new ChartboostInterstitialAdapter(context);
        }
    }

    private Activity activity;

    private ChartboostInterstitialAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.CHARTBOOST.getName();
    }

    @Override
    public void load(com.up.ads.core.callback.AdLoadCallback callback) {
        if (config == null) {
            return;
        }

        // Missing credentials return without calling the callback.
        if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.appSignature)) {
            LogHelper.w("ChartboostInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        if (TextUtils.isEmpty(config.location)) {
            // An empty location is replaced by "Default" and written back into config, so isReady
            // and show use the same name.
            config.location = "Default";
        }

        loadCallback = callback;

        // Once the shared SDK is up and an interstitial is already cached, load reports success at
        // once without another request.
        if (ChartboostRewardAdapter.initialized && isReady()) {
            if (callback != null) {
                callback.onLoaded(config.getKey());
            }
        } else {
            // Start-up runs only while the shared flag is unset; that flag is set later in
            // didInitialize, so loads made before it fires start the SDK again.
            if (!ChartboostRewardAdapter.initialized) {
                // init
                Chartboost.setDelegate(chartboostDelegate);
                // Data collection is restricted while privacy info has not been accepted.
                Chartboost.restrictDataCollection(activity, !AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
                Chartboost.startWithAppId(activity, config.appId, config.appSignature);
            }
            // onCreate
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);

            super.markLoading();
            // The outcome arrives through didCacheInterstitial or didFailToLoadInterstitial.
            Chartboost.cacheInterstitial(config.location);
            Chartboost.onCreate(activity);
        }
    }

    @Override
    public boolean isReady() {
        // Reads config.location, so config must be set before this is called.
        return Chartboost.hasInterstitial(config.location) && AdapterVersions.hasChartboostSdk();
    }

    @Override
    public void show() {
        if (isReady()) {
            // onCreate
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);

            Chartboost.showInterstitial(config.location);
        }
    }

    /**
     * The listener is kept in AdListenerHolder, because the delegate callbacks read it from there
     * rather than from the inherited field.
     */
    @Override
    public void setAdListener(BaseAdListener baseAdListener) {

        AdListenerHolder.setListener(baseAdListener);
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
     * Installed as the SDK-wide delegate, so it receives both interstitial and rewarded-video
     * events.
     */
    ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
        @Override
        public void didCacheRewardedVideo(String location) {
            LogHelper.d("Interstitial loaded callback from " + getType() + " didCacheRewardedVideo");
            super.didCacheRewardedVideo(location);

            // A rewarded video is the reward adapter's load (this delegate is the SDK's one).
            ChartboostRewardAdapter.getInstance(activity).delegate.didCacheRewardedVideo(location);
        }

        @Override
        public void didCacheInterstitial(String location) {
            LogHelper.d("Interstitial loaded callback from " + getType() + " didCacheInterstitial");
            super.didCacheInterstitial(location);

            if (loadCallback != null) {
                // The placement key is prefix + "_" + location; for example, prefix "cb"
                // with location "Default" gives "cb_Default".
                loadCallback.onLoaded(config.prefix + "_" + location);
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            LogHelper.d("Interstitial failed callback from " + getType() + " didFailToLoadRewardedVideo");
            super.didFailToLoadRewardedVideo(location, error);

            // Rewarded-video load failures, like cache successes, are passed on to the reward
            // adapter's delegate.
            ChartboostRewardAdapter.getInstance(activity).delegate.didFailToLoadRewardedVideo(location, error);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            LogHelper.d("Interstitial failed callback from " + getType() + " didFailToLoadInterstitial");
            super.didFailToLoadInterstitial(location, error);

            if (loadCallback != null) {
                // The failure key is built the same way as the success key in
                // didCacheInterstitial, not with config.getKey().
                loadCallback.onFailed(config.prefix + "_" + location,
                        "ChartboostInterstitialAdapter failed with code: " + error.toString());
            }
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            LogHelper.d("Interstitial closed callback from " + getType() + " didCloseRewardedVideo");
            super.didCloseRewardedVideo(location);

            // Rewarded-video close, click and display events are reported to the same holder
            // listener as interstitial events.
            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClosed();
            }
        }

        @Override
        public void didCloseInterstitial(String location) {
            LogHelper.d("Interstitial closed callback from " + getType() + " didCloseInterstitial");
            super.didCloseInterstitial(location);

            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClosed();
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            LogHelper.d("Interstitial clicked callback from " + getType() + " didClickRewardedVideo");
            super.didClickRewardedVideo(location);

            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClicked();
            }

            // a click is also reported as a close
            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClosed();
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            LogHelper.d("Interstitial clicked callback from " + getType() + " didClickInterstitial");
            super.didClickInterstitial(location);

            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClicked();
            }

            // a click is also reported as a close
            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClosed();
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            LogHelper.d("Interstitial opened callback from " + getType() + " didDisplayRewardedVideo");
            super.didDisplayRewardedVideo(location);

            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdOpened();
            }
        }

        @Override
        public void didDisplayInterstitial(String location) {
            LogHelper.d("Interstitial opened callback from " + getType() + " didDisplayInterstitial");
            super.didDisplayInterstitial(location);

            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdOpened();
            }
        }

        @Override
        public void didInitialize() {
            LogHelper.d("Interstitial inited callback from " + getType() + " didInitialize");
            super.didInitialize();

            // Marks the shared SDK as started, then asks again for the interstitial at
            // config.location.
            ChartboostRewardAdapter.initialized = true;
            Chartboost.cacheInterstitial(config.location);
        }
    };
}
