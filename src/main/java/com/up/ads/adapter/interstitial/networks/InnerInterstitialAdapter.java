/*
 * Wraps an in-house interstitial ad. Each load builds a fresh InnerInterstitialAd with the
 * configured app and placement ids and attaches a listener that sends load results to that call's
 * callback, keyed by config.getKey(), and opened, clicked and closed events to adListener. It then
 * marks loading and requests an ad. show presents the ad on getShowContext() only when it reports
 * ready, and destroy releases it.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.adapter.interstitial.inner.InnerInterstitialAd;
import com.up.ads.adapter.interstitial.inner.InnerInterstitialListener;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.tool.LogHelper;

public class InnerInterstitialAdapter extends BaseInterstitialAdapter {

	private InnerInterstitialAd innerInterstitialAd;

	public static InnerInterstitialAdapter create(Context context) {
		return new InnerInterstitialAdapter(context);
	}

	private InnerInterstitialAdapter(Context context) {

	}

	@Override
	public String getType() {
		return AdNetwork.INNER.getName();
	}

	@Override
	public void load(final AdLoadCallback callback) {
		if (config == null) {
			return;
		}
		// Both ids are required; if either is null or empty, load returns without calling the
		// callback or marking loading.
		if (TextUtils.isEmpty(config.innerAppId)
				|| TextUtils.isEmpty(config.innerPlacementId)) {
			LogHelper.w("InnerInterstitialAdapter 配置有错，请检查配置参数");
			return;
		}

		// A new ad and listener are made on every call, so the callback captured below belongs to
		// this load only.
		innerInterstitialAd = new InnerInterstitialAd(UPAdsSdk.getContext());
		innerInterstitialAd.setAppId(config.innerAppId);
		innerInterstitialAd.setPlacementId(config.innerPlacementId);
		innerInterstitialAd.setListener(new InnerInterstitialListener() {
			@Override
			public void onAdLoaded() {
				LogHelper.d("Interstitial loaded callback from " + getType());
				if (callback != null) {
					callback.onLoaded(config.getKey());
				}
			}

			@Override
			public void onAdFailed(int reason) {
				LogHelper.d("Interstitial failed callback from " + getType());
				if (callback != null) {
					// The numeric reason is appended as is, e.g. reason 3 gives
					// "InnerInterstitialAdapter failed with code: 3".
					callback.onFailed(config.getKey(),
							"InnerInterstitialAdapter failed with code: "
									+ reason);
				}
			}

			@Override
			public void onAdClosed() {
				LogHelper.d("Interstitial closed callback from " + getType());
				if (adListener != null) {
					adListener.onAdClosed();
				}
			}

			@Override
			public void onAdClicked() {
				LogHelper.d("Interstitial clicked callback from " + getType());
				if (adListener != null) {
					adListener.onAdClicked();
				}

			}

			@Override
			public void onAdOpened() {
				LogHelper.d("Interstitial opened callback from " + getType());
				if (adListener != null) {
					adListener.onAdOpened();
				}
			}
		});

		// Marked before loadAd, so loading is recorded before any result arrives.
		super.markLoading();
		innerInterstitialAd.loadAd();
	}

	@Override
	public void restoreForPreload() {
	}

	@Override
	public void recycleForPreload() {
	}

	@Override
	public boolean isReady() {
		return innerInterstitialAd != null && innerInterstitialAd.isReady();
	}

	@Override
	public void show() {
		if (isReady()) {
			// Nothing is shown or reported when the ad is not ready.
			innerInterstitialAd.show(getShowContext());
		}
	}

	@Override
	public void destroy() {
		if (innerInterstitialAd != null) {
			// The ad is destroyed before its listener is cleared and the field nulled, after which
			// isReady returns false.
			innerInterstitialAd.destroy();
			innerInterstitialAd.setListener(null);
			innerInterstitialAd = null;
		}
	}

}
