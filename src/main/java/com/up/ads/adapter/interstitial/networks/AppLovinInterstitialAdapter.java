/*
 * Wraps the AppLovin SDK as an interstitial adapter. load sets the child and consent privacy
 * flags, gets an SDK instance from the configured sdk key or the default one, and builds the
 * interstitial dialog once. It then requests an ad either for the configured zone or by
 * interstitial size. A received ad is kept in loadedAd and reported to the load callback. show
 * renders it through the dialog and clears it, so each loaded ad is shown at most once. The
 * dialog's display and click events go to the display adListener, and destroy detaches them.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class AppLovinInterstitialAdapter extends BaseInterstitialAdapter {
    private final Context context;
    /**
     * Set only when adReceived accepts an ad, and cleared by show and destroy; isReady is false
     * while it is null.
     */
    private AppLovinAd loadedAd;
    /**
     * Built on the first load that gets an SDK instance and reused by later loads, so its
     * listeners are attached only once.
     */
    private AppLovinInterstitialAdDialog interstitialDialog;
    /**
     * Copied from config on each load; the load listeners read this field, not a local copy, when
     * an ad arrives.
     */
    private String zoneId;
    /**
     * Replaced on every load; the listeners read this field, so a result from an earlier request
     * goes to whichever callback is current when it arrives.
     */
    private AdLoadCallback callback;

    public static AppLovinInterstitialAdapter create(final Context context) {
        return new AppLovinInterstitialAdapter(context);
    }

    private AppLovinInterstitialAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.APPLOVIN.getName();
    }

    @Override
    public void load(final AdLoadCallback callback) {
        // Without a config, load does nothing: the callback is neither stored nor called.
        if (config != null) {

            this.callback = callback;
            // The privacy flags are set before the SDK instance is fetched, so they are in place
            // before the ad request below.
            AppLovinPrivacySettings.setIsAgeRestrictedUser(UPAdsSdk.isChild(), context);
            AppLovinPrivacySettings.setHasUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context), context);

            AppLovinSdk appLovinSdk = null;

            if (appLovinSdk == null) {
                final String sdkKey = config.sdkKey;
                // A null or empty sdk key falls back to the default SDK instance; otherwise a
                // keyed instance with new default settings is used.
                if (TextUtils.isEmpty(sdkKey)) {
                    appLovinSdk = AppLovinSdk.getInstance(context);
                } else {
                    appLovinSdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), context);
                }
            }

            if (appLovinSdk != null) {
                // Only the first load builds the dialog; its listeners forward opened, closed and
                // clicked to adListener.
                if (interstitialDialog == null) {
                    interstitialDialog = AppLovinInterstitialAd.create(appLovinSdk, context);

                    interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(final AppLovinAd appLovinAd) {
                            LogHelper.d("Interstitial opened callback from " + getType());
                            if (adListener != null) {
                                adListener.onAdOpened();
                            }
                        }

                        @Override
                        public void adHidden(final AppLovinAd appLovinAd) {
                            LogHelper.d("Interstitial closed callback from " + getType());
                            if (adListener != null) {
                                adListener.onAdClosed();
                            }
                        }
                    });

                    interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(final AppLovinAd appLovinAd) {
                            LogHelper.d("Interstitial clicked callback from " + getType());
                            if (adListener != null) {
                                adListener.onAdClicked();
                            }
                        }
                    });
                }

                // Stored before the request so the listener can compare the received ad's zone
                // with it; an empty zone chooses the size-based request below.
                zoneId = config.zoneId;
                super.markLoading();
                if (TextUtils.isEmpty(zoneId)) {
                    appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(final AppLovinAd ad) {
                            // With no zone configured any ad counts as loaded
                            LogHelper.d("Interstitial loaded callback from " + getType());
                            if (TextUtils.isEmpty(zoneId) || ad.getZoneId().equals(zoneId)) {
                                // Overwrites any earlier ad that was loaded but not yet shown.
                                loadedAd = ad;
                                if (AppLovinInterstitialAdapter.this.callback != null) {
                                    AppLovinInterstitialAdapter.this.callback.onLoaded(config.getKey());
                                }
                            }
                        }

                        @Override
                        public void failedToReceiveAd(final int errorCode) {
                            // The numeric error code reaches the callback only inside the message
                            // text, e.g. code 204 gives "... failed  with code: 204".
                            LogHelper.d("Interstitial failed callback from " + getType());
                            if (AppLovinInterstitialAdapter.this.callback != null) {
                                AppLovinInterstitialAdapter.this.callback.onFailed(config.getKey(), "ApplovinInterstitialAdapter failed  with code: " + errorCode);
                            }
                        }
                    });
                } else {
                    appLovinSdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(final AppLovinAd ad) {
                            // Only an ad for the configured zone counts as loaded
                            LogHelper.d("Interstitial loaded callback from " + getType());
                            if (!TextUtils.isEmpty(zoneId) && ad.getZoneId().equals(zoneId)) {
                                // The zone check runs again when the ad arrives; an ad for another
                                // zone is dropped and the callback is not called.
                                loadedAd = ad;
                                if (AppLovinInterstitialAdapter.this.callback != null) {
                                    AppLovinInterstitialAdapter.this.callback.onLoaded(config.getKey());
                                }
                            }
                        }

                        @Override
                        public void failedToReceiveAd(final int errorCode) {
                            LogHelper.d("Interstitial failed callback from " + getType());
                            if (AppLovinInterstitialAdapter.this.callback != null) {
                                AppLovinInterstitialAdapter.this.callback.onFailed(config.getKey(), "ApplovinInterstitialAdapter failed  with code: " + errorCode);
                            }
                        }
                    });
                }
            } else {
                // Reached only if getInstance returns null; the failure goes to the callback just
                // stored.
                if (AppLovinInterstitialAdapter.this.callback != null) {
                    AppLovinInterstitialAdapter.this.callback.onFailed(config.getKey(), "ApplovinInterstitialAdapter failed  with message: sdk is null");
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        // Needs the dialog, an unshown ad and the AppLovin SDK classes; before the first load both
        // fields are null, so this is false.
        return interstitialDialog != null && loadedAd != null && AdapterVersions.hasAppLovinSdk();
    }

    @Override
    public void show() {
        if (isReady()) {
            // The dialog's display listener then reports opened, and closed once the ad is hidden.
            interstitialDialog.showAndRender(loadedAd);
            // The ad is used up: not ready again until the next load.
            loadedAd = null;
        }
    }

    /**
     * No preload state is kept, so both preload hooks are empty.
     */
    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    @Override
    public void destroy() {
        if (interstitialDialog != null) {
            // Listeners are detached before the dialog is dropped; the next load builds a new
            // dialog with new listeners.
            interstitialDialog.setAdClickListener(null);
            interstitialDialog.setAdDisplayListener(null);
            interstitialDialog = null;
        }
        loadedAd = null;
    }
}
