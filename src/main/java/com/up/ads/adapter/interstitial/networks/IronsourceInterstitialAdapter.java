/*
 * Wraps IronSource demand-only interstitials, with the SDK initialized once per process through a
 * static flag. load picks the instance id, defaulting to "0", and applies an age segment for child
 * users. It then either reports an already ready instance as loaded, or sets consent, registers
 * the listener, initializes the SDK if needed, marks loading and requests that instance. Load
 * results go to the stored loadCallback, while display events go to whatever listener
 * AdListenerHolder holds when the event arrives. create returns null unless given an Activity.
 */
package com.up.ads.adapter.interstitial.networks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdListenerHolder;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

/**
 * Interstitial adapter over IronSource demand-only interstitials. Results are keyed as unitKey +
 * "_i_" + instanceId rather than config.getKey(); for example, unitKey "u1" with no instanceId
 * gives "u1_i_0".
 */
public class IronsourceInterstitialAdapter extends BaseInterstitialAdapter {

	/**
	 * Static and shared by all instances: initISDemandOnly runs at most once per process, with the
	 * activity and app key of the first adapter to reach it.
	 */
	private static boolean sdkInitialized = false;
	/**
	 * Needed for SDK initialization and for the privacy consent check.
	 */
	private Activity activity;
	/**
	 * Null until the first load, so isReady and show before any load pass null to the SDK.
	 */
	private String instanceId;
	private AdLoadCallback loadCallback;

	public static IronsourceInterstitialAdapter create(Context context) {
		// Any non-Activity context yields null, which callers must handle.
		if (context instanceof Activity) {
			return new IronsourceInterstitialAdapter(context);
		}
		return null;
	}

	private IronsourceInterstitialAdapter(Context context) {
		this.activity = (Activity) context;
	}

	@Override
	public String getType() {
		return AdNetwork.IRONSOURCE.getName();
	}

	@Override
	public void load(AdLoadCallback callback) {
		if (config == null) {
			return;
		}
		if (TextUtils.isEmpty(config.appKey)) {
			LogHelper.w("IronsourceInterstitialAdapter 配置有错，请检查配置参数");
			return;
		}
		// A null or empty configured id falls back to "0".
		if (TextUtils.isEmpty(config.instanceId)) {
			instanceId = "0";
		} else {
			instanceId = config.instanceId;
		}

		// Kept in a field because demandOnlyListener, not this method, delivers the load result.
		loadCallback = callback;

		// The segment is applied on every load of a child user, before the ready check and any
		// request.
		if (UPAdsSdk.isChild()) {
			IronSourceSegment segment = new IronSourceSegment();
			segment.setAge(UPAdsSdk.getAge());
			IronSource.setSegment(segment);
		}

		// An instance already loaded is reported as loaded at once, with no new request and no
		// markLoading.
		if (sdkInitialized && isReady()) {
			if(callback!=null){
				callback.onLoaded(config.unitKey
						+ "_i_" + instanceId);
			}
		} else {
			// Consent is refreshed from the privacy acceptance state on each request.
			IronSource.setConsent(AccessPrivacyInfoManager
					.isPrivacyInfoAccepted(activity));
			// Registered again on each request so this adapter's listener receives the result.
			IronSource.setISDemandOnlyInterstitialListener(demandOnlyListener);
			if (!sdkInitialized) {
				IronSource.initISDemandOnly(activity, config.appKey,
						IronSource.AD_UNIT.INTERSTITIAL);
				sdkInitialized = true;
			}
			super.markLoading();
			IronSource.loadISDemandOnlyInterstitial(instanceId);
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
		// The SDK is asked about this adapter's own instance id, set by the last load.
		return IronSource.isISDemandOnlyInterstitialReady(instanceId)
				&& AdapterVersions.hasIronSourceSdk();
	}

	@Override
	public void show() {
		if (isReady()) {
			// When not ready, nothing is shown and no failure is reported.
			IronSource.showISDemandOnlyInterstitial(instanceId);
		}
	}

	/**
	 * Display events are read from AdListenerHolder, not adListener, so the listener is stored
	 * there (and in adListener, so destroy knows its own).
	 */
	@Override
	public void setAdListener(BaseAdListener listener) {
		super.setAdListener(listener);
		AdListenerHolder.setListener(listener);
	}

	@Override
	public void destroy() {
		// Only clears the holder, and only of this adapter's listener (another adapter may have set
		// it since); the SDK listener and the initialized flag stay in place.
		if (AdListenerHolder.getListener() == adListener) {
			AdListenerHolder.setListener(null);
		}
	}

	/**
	 * Its callbacks take instanceId as a parameter, which hides the field, so result keys use the
	 * id the SDK passes back.
	 */
	ISDemandOnlyInterstitialListener demandOnlyListener = new ISDemandOnlyInterstitialListener() {
		@Override
		public void onInterstitialAdReady(String instanceId) {
			LogHelper.d("Interstitial loaded callback from " + getType());
			if (loadCallback != null) {
				loadCallback.onLoaded(config.unitKey
						+ "_i_" + instanceId);
			}
		}

		@Override
		public void onInterstitialAdLoadFailed(String instanceId,
				IronSourceError error) {
			// The failure log is written only when a callback is present.
			if (loadCallback != null) {
				LogHelper.d("Interstitial failed callback from " + getType());
				loadCallback.onFailed(
						config.unitKey +
								"_i_" + instanceId,
						"IronsourceInterstitialAdapter failed with message: "
								+ error.getErrorMessage());
			}
		}

		@Override
		public void onInterstitialAdOpened(String instanceId) {
			LogHelper.d("Interstitial opened callback from " + getType());
			// The holder is read at event time, so the listener set most recently through
			// setAdListener gets the event.
			if (AdListenerHolder.getListener() != null) {
				AdListenerHolder.getListener().onAdOpened();
			}
		}

		@Override
		public void onInterstitialAdClosed(String closedInstanceId) {
			LogHelper.d("Interstitial closed callback from " + getType());
			if (AdListenerHolder.getListener() != null) {
				AdListenerHolder.getListener().onAdClosed();
			}
		}

		// Show success is not forwarded; onInterstitialAdOpened is the event that reports display.
		@Override
		public void onInterstitialAdShowSucceeded(String shownInstanceId) {
		}

		@Override
		public void onInterstitialAdShowFailed(String instanceId,
				IronSourceError error) {
			// Show failures arrive here from the SDK, not from show, and carry the SDK's error
			// message.
			LogHelper.d("Interstitial open fail callback from " + getType());
			if (AdListenerHolder.getListener() != null) {
				AdListenerHolder.getListener()
						.onAdShowFailed(
								"Ironsource Interstitial callback with "
										+ error.getErrorMessage());
			}
		}

		@Override
		public void onInterstitialAdClicked(String clickedInstanceId) {
			LogHelper.d("Interstitial clicked callback from " + getType());
			if (AdListenerHolder.getListener() != null) {
				AdListenerHolder.getListener().onAdClicked();
			}
		}
	};

}
