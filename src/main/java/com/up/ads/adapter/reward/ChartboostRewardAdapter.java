/*
 * Adapts the Chartboost SDK to the reward-ad interface through one shared instance, whose delegate
 * turns Chartboost events into results. Cache results go to the stored AdLoadCallback, while
 * display, click, reward and close events go to the listener kept in AdListenerHolder. The first
 * load registers the delegate and starts the SDK with the configured app id and signature. The
 * delegate's didInitialize then sets the static initialized flag and asks for a rewarded-video
 * cache at the configured location. After that, a load either reports an already cached ad at once
 * or asks for a new cache, and show plays the video for that location only when isReady passes.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.up.ads.adapter.AdListenerHolder;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

/**
 * ChartBoost的激励广告Adapter
 *
 */
public class ChartboostRewardAdapter extends BaseRewardAdapter {

    /**
     * Callback of the latest load. The delegate reports every cache success and failure here, so a
     * newer load changes where results of earlier cache requests are delivered.
     */
    private AdLoadCallback adCallback;
    /**
     * Activity given to the SDK's start, lifecycle and show calls; each getInstance call replaces
     * it.
     */
    private Activity activity;

    /**
     * One shared adapter, because Chartboost.setDelegate is global. It keeps the Activity of the
     * latest call.
     */
    private static ChartboostRewardAdapter instance;

    /**
     * 获得单例
     */
    public static ChartboostRewardAdapter getInstance(Context context) {
        // Chartboost needs an Activity, so any other context gets null. Later calls with another
        // Activity return the first instance, which then uses that Activity.
        if (!(context instanceof Activity)) {
            return null;
        } else {
            // Double-checked creation: the outer test skips the lock once the instance exists, and
            // the inner test stops two threads that both saw null from creating two adapters.
            if (instance == null) {
                synchronized (ChartboostRewardAdapter.class) {
                    if (instance == null) {
                        instance = new ChartboostRewardAdapter(context);
                    }
                }
            }
            instance.activity = (Activity) context;

            return instance;
        }
    }

    private ChartboostRewardAdapter(Context context) {
        activity = (Activity) context;
    }

    /**
     * Set to true by the delegate's didInitialize and kept in a static field, so it outlives any
     * one load. While it is false, load starts the SDK again and never reports a cached ad at
     * once.
     */
    public static boolean initialized;

    @Override
    public String getType() {
        return AdNetwork.CHARTBOOST.getName();
    }

    /**
     * Both preload hooks do nothing here; the cached video is held by the SDK under the location,
     * not by this adapter.
     */
    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void load(final AdLoadCallback callback) {
        if (config != null) {
            // Both the app id and the signature are needed to start the SDK; if either is empty
            // the load only logs and the callback is never called.
            if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.appSignature)) {
                LogHelper.w("ChartboostRewardVideoAdapter 配置有错，请检查配置参数");
            } else {
                if (TextUtils.isEmpty(config.location)) {
                    config.location = "Default";// 默认传这个
                }

                this.adCallback = callback;

                // An ad already cached after initialization is reported as loaded at once, with no
                // new cache request, under the delegate's prefix + "_" + location key.
                if (initialized && isReady()) {
                    super.markReady();
                    if (callback != null) {
                        callback.onLoaded(config.prefix + "_" + config.location);
                    }
                } else {
                    // The delegate, data restriction and start run on every load until
                    // didInitialize sets the flag. The restriction flag is the inverse of privacy
                    // acceptance, so a user who has not accepted gets true.
                    if (!initialized) {
                        Chartboost.setDelegate(delegate);

                        // 按用户的隐私授权情况限制数据收集
                        Chartboost.restrictDataCollection(activity, !AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));

                        Chartboost.startWithAppId(activity, config.appId, config.appSignature);
                    }
                    // Lifecycle calls are replayed on the stored Activity, then the adapter is
                    // marked loading before the cache request, whose result arrives in
                    // didCacheRewardedVideo or didFailToLoadRewardedVideo.
                    Chartboost.onCreate(activity);
                    Chartboost.onStart(activity);
                    Chartboost.onResume(activity);
                    super.markLoading();
                    Chartboost.cacheRewardedVideo(config.location);
                    Chartboost.onCreate(activity);
                }

            }
        }
    }

    @Override
    public boolean isReady() {
        // Reads config.location, so config must be set before this is called; ready also needs the
        // Chartboost SDK to be present according to AdapterVersions.
        return Chartboost.hasRewardedVideo(config.location) && AdapterVersions.hasChartboostSdk();
    }

    @Override
    public void show() {
        // Nothing happens and no callback fires when no video is cached; otherwise the lifecycle
        // calls are replayed on the latest Activity before the video plays.
        if (isReady()) {
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            Chartboost.showRewardedVideo(config.location);
        }
    }

    @Override
    public void setAdListener(BaseAdListener IAdListener) {
        // Kept in the static AdListenerHolder, where every delegate callback below reads it, so
        // setting it replaces the listener for all Chartboost show events.
        AdListenerHolder.setListener(IAdListener);
    }

    @Override
    public void destroy() {

    }

    /**
     * Interstitial events are handled like rewarded ones, so either ad type reports to the same
     * callback and the same listener.
     */
    public ChartboostDelegate delegate = new ChartboostDelegate() {

        @Override
        public void didCacheInterstitial(String location) {
            LogHelper.d("Video loaded callback from " + getType() + " didCacheInterstitial");
            super.didCacheInterstitial(location);

            if (adCallback != null) {
                // Load results are keyed as prefix + "_" + location, not by getKey(). For
                // example, prefix "cb" with location "Default" gives "cb_Default".
                adCallback.onLoaded(config.prefix + "_" + location);
            }
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            LogHelper.d("Video loaded callback from " + getType() + " didCacheRewardedVideo");
            super.didCacheRewardedVideo(location);

            // Only the rewarded-video cache marks the adapter loaded; the interstitial cache above
            // reports onLoaded without changing that state.
            ChartboostRewardAdapter.super.markLoaded();

            if (adCallback != null) {
                adCallback.onLoaded(config.prefix + "_" + location);
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            LogHelper.d("Video failed callback from " + getType() + " didFailToLoadInterstitial");
            super.didFailToLoadInterstitial(location, error);

            // Failures only reach the callback and leave the adapter's loading mark as it was.
            if (adCallback != null) {
                adCallback.onFailed(config.prefix + "_" + location, "ChartboostRewardVideoAdapter failed with code: " + error.toString());
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            LogHelper.d("Video failed callback from " + getType() + " didFailToLoadRewardedVideo");
            super.didFailToLoadRewardedVideo(location, error);

            if (adCallback != null) {
                adCallback.onFailed(config.prefix + "_" + location, "ChartboostRewardVideoAdapter failed with code: " + error.toString());
            }
        }

        @Override
        public void didCloseInterstitial(String location) {
            LogHelper.d("Video closed callback from " + getType() + " didCloseInterstitial");
            super.didCloseInterstitial(location);

            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClosed();
            }
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            LogHelper.d("Video rewarded callback from " + getType() + " didCompleteRewardedVideo");
            // Only the fact of a reward is passed on; the reward amount and the location are
            // dropped.
            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdRewarded();
            }
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            LogHelper.d("Video closed callback from " + getType() + " didCloseRewardedVideo");
            super.didCloseRewardedVideo(location);

            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClosed();
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            LogHelper.d("Video clicked callback from " + getType() + " didClickInterstitial");
            super.didClickInterstitial(location);

            // A click is reported to the listener as onAdClicked followed at once by onAdClosed.
            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClicked();
            }

            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClosed();
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            LogHelper.d("Video clicked callback from " + getType() + " didClickRewardedVideo");
            super.didClickRewardedVideo(location);

            // Same as the interstitial click: clicked first, then closed.
            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClicked();
            }

            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClosed();
            }
        }

        @Override
        public void didDisplayInterstitial(String location) {
            LogHelper.d("Video opened callback from " + getType() + " didDisplayInterstitial");
            super.didDisplayInterstitial(location);

            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdOpened();
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            LogHelper.d("Video opened callback from " + getType() + " didDisplayRewardedVideo");
            super.didDisplayRewardedVideo(location);

            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdOpened();
            }
        }

        @Override
        public void didInitialize() {
            LogHelper.d("Video inited callback from " + getType() + " didInitialize");
            super.didInitialize();

            // Lets later loads skip startup and report a cached ad at once. It then marks loading
            // and asks for a cache at config.location, so a video is requested as soon as startup
            // finishes.
            initialized = true;
            ChartboostRewardAdapter.super.markLoading();
            Chartboost.cacheRewardedVideo(config.location);
        }
    };
}
