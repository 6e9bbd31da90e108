/*
 * load checks the config, picks the instance, applies the child segment, and then either reports
 * an already-loaded video at once or sets consent and the listener, initializes the SDK once,
 * marks loading and requests the instance. demandOnlyListener reports load results to loadCallback
 * under key(instance) and sends display events to adListener. sdkInitialized is static, so all
 * instances share the single initialization.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

/**
 * Rewarded video adapter over IronSource demand-only rewarded videos, the counterpart of
 * IronsourceInterstitialAdapter: results are keyed as unitKey + "_r_" + instanceId.
 */
public class IronsourceRewardVideoAdapter extends BaseRewardAdapter {

	/** The rewarded unit is initialized once per process, apart from the interstitial one. */
	private static boolean sdkInitialized = false;
	/**
	 * The Activity passed to create; it is used for the consent check and the one-time init.
	 */
	private Activity activity;
	/**
	 * Set by each load; isReady and show query this instance id.
	 */
	private String instanceId;
	private AdLoadCallback loadCallback;

	/**
	 * Returns null unless context is an Activity; callers must handle null.
	 */
	public static IronsourceRewardVideoAdapter create(Context context) {
		if (context instanceof Activity) {
			return new IronsourceRewardVideoAdapter((Activity) context);
		}
		return null;
	}

	private IronsourceRewardVideoAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public String getType() {
		return AdNetwork.IRONSOURCE.getName();
	}

	/**
	 * For example, unitKey "u" and instance "3" give "u_r_3". config must be set, which load
	 * ensures before any key is built.
	 */
	private String key(String instance) {
		return config.unitKey + "_r_" + instance;
	}

	@Override
	public void load(AdLoadCallback callback) {
		if (config == null) {
			return;
		}
		if (TextUtils.isEmpty(config.appKey)) {
			LogHelper.w("IronsourceRewardVideoAdapter 配置有错，请检查配置参数");
			return;
		}
		// A null or empty configured instanceId falls back to "0".
		instanceId = TextUtils.isEmpty(config.instanceId) ? "0" : config.instanceId;
		loadCallback = callback;

		// Only in child mode is a segment carrying the user's age set before loading.
		if (UPAdsSdk.isChild()) {
			IronSourceSegment segment = new IronSourceSegment();
			segment.setAge(UPAdsSdk.getAge());
			IronSource.setSegment(segment);
		}

		// A video already loaded is reported at once, without a new request.
		if (sdkInitialized && isReady()) {
			// markReady rather than markLoading and markLoaded, since no request is made on this
			// path.
			super.markReady();
			if (callback != null) {
				callback.onLoaded(key(instanceId));
			}
		} else {
			// Consent is set on every request, so a change in privacy acceptance applies to the
			// next load.
			IronSource.setConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
			// Set on each request before init and load, so the listener is in place before any
			// result can arrive.
			IronSource.setISDemandOnlyRewardedVideoListener(demandOnlyListener);
			if (!sdkInitialized) {
				IronSource.initISDemandOnly(activity, config.appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
				sdkInitialized = true;
			}
			super.markLoading();
			IronSource.loadISDemandOnlyRewardedVideo(instanceId);
		}
	}

	@Override
	public void restoreForPreload() {
	}

	@Override
	public void recycleForPreload() {
	}

	@Override
	public boolean isReady() {
		return IronSource.isISDemandOnlyRewardedVideoReady(instanceId) && AdapterVersions.hasIronSourceSdk();
	}

	@Override
	public void show() {
		if (isReady()) {
			IronSource.showISDemandOnlyRewardedVideo(instanceId);
		}
	}

	@Override
	public void destroy() {
	}

	ISDemandOnlyRewardedVideoListener demandOnlyListener = new ISDemandOnlyRewardedVideoListener() {
		@Override
		public void onRewardedVideoAdReady(String instance) {
			LogHelper.d("Video loaded callback from " + getType());
			IronsourceRewardVideoAdapter.super.markLoaded();
			// The key is built from the instance IronSource reports, not from the instanceId
			// field.
			if (loadCallback != null) {
				loadCallback.onLoaded(key(instance));
			}
		}

		@Override
		public void onRewardedVideoAdLoadFailed(String instance, IronSourceError error) {
			LogHelper.d("Video failed callback from " + getType());
			if (loadCallback != null) {
				// A failure marks nothing; the only state change is the callback.
				loadCallback.onFailed(key(instance), "IronsourceRewardVideoAdapter failed with message: " + error.getErrorMessage());
			}
		}

		@Override
		public void onRewardedVideoAdOpened(String instance) {
			LogHelper.d("Video opened callback from " + getType());
			if (adListener != null) {
				adListener.onAdOpened();
			}
		}

		@Override
		public void onRewardedVideoAdRewarded(String instance) {
			LogHelper.d("Video rewarded callback from " + getType());
			if (adListener != null) {
				adListener.onAdRewarded();
			}
		}

		@Override
		public void onRewardedVideoAdClosed(String instance) {
			LogHelper.d("Video closed callback from " + getType());
			if (adListener != null) {
				adListener.onAdClosed();
			}
		}

		@Override
		public void onRewardedVideoAdShowFailed(String instance, IronSourceError error) {
			LogHelper.d("Video open fail callback from " + getType());
			if (adListener != null) {
				adListener.onAdShowFailed("Ironsource Video callback with " + error.getErrorMessage());
			}
		}

		@Override
		public void onRewardedVideoAdClicked(String instance) {
			LogHelper.d("Video clicked callback from " + getType());
			if (adListener != null) {
				adListener.onAdClicked();
			}
		}
	};
}
