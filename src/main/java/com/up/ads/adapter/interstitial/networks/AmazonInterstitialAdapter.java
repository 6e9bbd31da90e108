/*
 * Wraps an Amazon interstitial behind the shared interstitial adapter base. load sets the app key,
 * builds the SDK ad and its listener the first time, marks loading and requests an ad. The
 * listener reports load success or failure to the most recent load callback, keyed by
 * config.getKey(), and reports dismissal to adListener. show only acts when isReady passes, which
 * also needs the Amazon SDK check, and reports onAdShowFailed when showAd returns false; destroy
 * drops the ad so the next load builds a new one.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.tool.LogHelper;

public class AmazonInterstitialAdapter extends BaseInterstitialAdapter {

	private InterstitialAd interstitialAd;
	/**
	 * Replaced on each load; the listener, built only once, reads this field, so results always go
	 * to the latest callback.
	 */
	private AdLoadCallback loadCallback;

	public static AmazonInterstitialAdapter create(Context context) {
		return new AmazonInterstitialAdapter(context);
	}

	private AmazonInterstitialAdapter(Context context) {

	}

	@Override
	public String getType() {
		return AdNetwork.AMAZON.getName();
	}

	@Override
	public void load(AdLoadCallback callback) {
		// Without a config or app key, load returns without calling the callback or marking
		// loading.
		if (config == null) {
			return;
		}
		if (TextUtils.isEmpty(config.appKey)) {
			LogHelper.w("AmazonInterstitialAdapter 配置有错，请检查配置参数");
			return;
		}
		loadCallback = callback;

		// Set on every load, before the ad object is created or reused.
		AdRegistration.setAppKey(config.appKey);
		// The ad and listener are created only on the first load or after destroy; later loads
		// reuse them.
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(UPAdsSdk.getContext());
			interstitialAd.setListener(new AdListener() {
				@Override
				public void onAdLoaded(Ad ad, AdProperties adProperties) {
					LogHelper.d("Interstitial loaded callback from "
							+ getType());
					if (loadCallback != null) {
						loadCallback.onLoaded(config.getKey());
					}
				}

				@Override
				public void onAdFailedToLoad(Ad ad, AdError adError) {
					LogHelper.d("Interstitial failed callback from "
							+ getType());
					if (loadCallback != null) {
						loadCallback.onFailed(
								config.getKey(),
								"AmazonInterstitialAdapter failed with code: "
										+ String.valueOf(adError.getCode())
										+ " message: "
										+ adError.getMessage());
					}
				}

				@Override
				public void onAdExpanded(Ad ad) {
					// nothing

				}

				@Override
				public void onAdCollapsed(Ad ad) {
					// nothing

				}

				@Override
				public void onAdDismissed(Ad ad) {
					LogHelper.d("Interstitial closed callback from " + getType());
					if (adListener != null) {
						adListener.onAdClosed();
					}
				}
			});
		}
		// markLoading runs before loadAd, so the loading mark is in place before any SDK callback.
		super.markLoading();
		interstitialAd.loadAd();
	}

	@Override
	public void restoreForPreload() {
	}

	@Override
	public void recycleForPreload() {
	}

	@Override
	public boolean isReady() {
		return interstitialAd != null && interstitialAd.isReady()
				&& AdapterVersions.hasAmazonSdk();
	}

	@Override
	public void show() {
		if (isReady()) {
			// A false result becomes onAdShowFailed; when isReady is false, show reports nothing.
			boolean isShow = interstitialAd.showAd();
			if (!isShow && adListener != null) {
				adListener.onAdShowFailed("Amazon Interstitial showAd return false");
			}
			
		}
	}

	@Override
	public void destroy() {
		// loadCallback is left as is; only the ad and its listener are released.
		if (interstitialAd != null) {
			interstitialAd.setListener(null);
			interstitialAd = null;
		}
	}

}
