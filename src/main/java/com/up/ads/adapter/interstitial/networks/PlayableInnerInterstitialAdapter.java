/*
 * Adapts a playable in-house interstitial to the SDK's adapter contract. load checks the config,
 * stores the callback and hands initAndLoad to a worker thread. initAndLoad initializes the
 * playable SDK with the app key, creates the ad once, attaches playableAdListener, marks loading
 * and requests an ad. playableAdListener reports load results with config.getKey() and turns
 * display events into adListener calls. destroy detaches the listener and drops the ad, so the
 * next load creates a new one.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.sw.playablead.app.PlayableAdListener;
import com.sw.playablead.app.PlayableRecommendedAd;
import com.sw.playablead.app.PlayableRecommendedInterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.util.thread.AdsThreadHelper;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.tool.LogHelper;

/**
 * Interstitial adapter over PlayableRecommendedInterstitialAd. Loading runs on a worker thread.
 * Load results go to loadCallback, while display events go to adListener.
 */
public class PlayableInnerInterstitialAdapter extends BaseInterstitialAdapter {

	/**
	 * Created lazily by initAndLoad on the worker and nulled by destroy; both methods are
	 * synchronized on this adapter.
	 */
	private PlayableRecommendedInterstitialAd playableAd;
	/**
	 * Read by the worker's catch block and by playableAdListener, so every load result goes to
	 * whichever callback was stored most recently.
	 */
	private AdLoadCallback loadCallback;

	/**
	 * The constructor keeps nothing from the context; initAndLoad takes UPAdsSdk.getContext()
	 * instead.
	 */
	public static PlayableInnerInterstitialAdapter create(Context context) {
		return new PlayableInnerInterstitialAdapter(context);
	}

	private PlayableInnerInterstitialAdapter(Context context) {
	}

	@Override
	public String getType() {
		return AdNetwork.PLAYABLEADS_INNER.getName();
	}

	@Override
	public void load(AdLoadCallback callback) {
		// With no config or an empty appKey, load returns without calling the callback at all.
		if (config == null) {
			return;
		}
		if (TextUtils.isEmpty(config.appKey)) {
			LogHelper.w("PlayableInnerInterstitialAdapter 配置有错，请检查配置参数");
			return;
		}
		// Kept in a field because both the worker and playableAdListener report through it; each
		// load replaces it.
		loadCallback = callback;

		AdsThreadHelper.execute(new Runnable() {
			@Override
			public void run() {
				// Any Throwable from init or load, not only exceptions, becomes onFailed carrying
				// its message.
				try {
					initAndLoad();
				} catch (Throwable e) {
					// The field is read when the failure happens, so if a later load has already
					// replaced it, the newer callback receives this failure.
					if (loadCallback != null) {
						loadCallback.onFailed(
								config.getKey(),
								"PlayableInnerInterstitialAdapter failed with throwable: "
										+ e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * Synchronized with destroy, so playableAd cannot be nulled between being created or reused
	 * and being loaded.
	 */
	private synchronized void initAndLoad() {
		// init runs on every load, before the ad object exists.
		PlayableRecommendedAd.init(UPAdsSdk.getContext(), config.appKey,
				UPAdsSdk.sIsIpForeign);
		// The ad object is reused across loads. The listener is reattached each time because
		// destroy detaches it.
		if (playableAd == null) {
			playableAd = PlayableRecommendedAd.newIlAd();
		}
		playableAd.setAdListener(playableAdListener);
		// Marked loading before playableAd.load() so the adapter is in the loading state before
		// any load result can arrive.
		super.markLoading();
		playableAd.load();
	}

	@Override
	public void restoreForPreload() {
	}

	@Override
	public void recycleForPreload() {
	}

	@Override
	public boolean isReady() {
		// Also false when AdapterVersions.hasPlayableAdsInnerSdk() fails; show then does nothing
		// and reports nothing.
		return playableAd != null && playableAd.isReady()
				&& AdapterVersions.hasPlayableAdsInnerSdk();
	}

	@Override
	public void show() {
		if (isReady()) {
			playableAd.show();
		}
	}

	@Override
	public synchronized void destroy() {
		if (playableAd != null) {
			playableAd.setAdListener(null);
			playableAd = null;
		}
	}

	/**
	 * One listener instance serves every load. The key it reports is read from config at callback
	 * time, so it is always the current config's key.
	 */
	PlayableAdListener playableAdListener = new PlayableAdListener() {
		@Override
		public void onAdLoaded() {
			LogHelper.d("Interstitial loaded callback from " + getType());
			if (loadCallback != null) {
				loadCallback.onLoaded(config.getKey());
			}
		}

		@Override
		public void onAdLoadFailed() {
			LogHelper.d("Interstitial failed callback from " + getType());
			if (loadCallback != null) {
				loadCallback.onFailed(config.getKey(),
						"PlayableInnerInterstitialAdapter failed ");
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
		public void onAdClosed() {
			LogHelper.d("Interstitial closed callback from " + getType());
			if (adListener != null) {
				adListener.onAdClosed();
			}
		}

		// onAdDisplayed is forwarded as onAdOpened.
		@Override
		public void onAdDisplayed() {
			LogHelper.d("Interstitial opened callback from " + getType());
			if (adListener != null) {
				adListener.onAdOpened();
			}
		}
	};

}
