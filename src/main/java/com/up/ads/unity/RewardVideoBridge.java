/*
 * Loads and shows a single reward video ad for Unity. One wrapper serves every placement:
 * ensureWrapper creates it on the first loadAd, isReady or showAd, and showAd stores the placement
 * id on it just before showing, so later events carry the last shown id. Load results go to Unity
 * at once. Display, click, close, reward and no-reward events are queued and forwarded one at a
 * time on the main thread while the window has focus, and onWindowFocusChanged pauses and resumes
 * them. setActivity must come before any of these calls.
 */
package com.up.ads.unity;

import android.app.Activity;

import com.up.ads.strings.AdsConfigKeys;
import com.up.ads.core.debug.AdsDebugConfig;
import com.up.ads.util.thread.AdsThreadHelper;
import com.up.ads.wrapper.video.RewardVideoAdWrapper;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

import java.util.Vector;

/**
 * <p>
 * Bridge class between unity and native side, target for reward ad.
 * </p>
 */
public class RewardVideoBridge
{

	private static RewardVideoBridge instance = null;

	/**
	 * Singleton
	 */
	public static RewardVideoBridge getInstance()
	{
		synchronized (RewardVideoBridge.class)
		{
			if (instance == null)
			{
				instance = new RewardVideoBridge();
			}
		}
		return instance;
	}

	protected void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	private Activity activity;

	protected void setUnityCallback(UnityCallback unityCallback)
	{
		this.unityCallback = unityCallback;
	}

	private UnityCallback unityCallback;

	/**
	 * Created once and never replaced, even if a new activity is set later.
	 */
	private RewardVideoWrapper wrapper;

	protected void loadAd()
	{
		if (activity != null)
		{
			// The load callback is built once and reused for every load, forwarding results to the
			// shared listener with the wrapper.
			if (loadCallback == null)
			{
				if (wrapper == null)
				{
					ensureWrapper();
				}
				loadCallback = new UPRewardVideoLoadCallback()
				{
					@Override
					public void onLoadFailed()
					{
						if (wrapper != null)
						{
							listener.onLoadFailed(wrapper);
						}
					}

					@Override
					public void onLoadSuccessed()
					{
						if (wrapper != null)
						{
							listener.onLoadSuccessed(wrapper);
						}
					}
				};
			}
			wrapper.load(loadCallback);
		}
	}

	/**
	 * Package-visible and shared by all loads; it is null until the first loadAd with an activity.
	 */
	UPRewardVideoLoadCallback loadCallback;

	/**
	 * False without an activity; otherwise it may create the wrapper as a side effect.
	 */
	protected boolean isReady()
	{
		boolean ret = false;
		if (activity != null)
		{
			if (wrapper == null)
			{
				ensureWrapper();
			}
			if (wrapper != null)
			{
				ret = wrapper.isReady();
			}
		}
		return ret;
	}

	/**
	 * Makes the wrapper its own SDK listener and gives it the bridge listener, so SDK events
	 * return here.
	 */
	private void ensureWrapper()
	{
		if (activity != null && wrapper == null)
		{
			wrapper = new RewardVideoWrapper(activity);
			wrapper.setUpVideoAdListener(wrapper);
			wrapper.listener = listener;
		}
	}

	/**
	 * This and the report methods below do nothing until loadAd, isReady or showAd has created
	 * the wrapper.
	 */
	protected void pluginShowed(String placeId)
	{
		if (wrapper != null)
		{
			wrapper.reportPluginShowDid(placeId);
		}
	}

	protected void reportRewardGiven(String placeId)
	{
		if (wrapper != null)
		{
			wrapper.reportRDRewardGiven(placeId);
		}
	}

	protected void rewardCancelled(String placeId)
	{
		if (wrapper != null)
		{
			wrapper.reportRDRewardCancel(placeId);
		}
	}

	protected void rewardClicked(String placeId)
	{
		if (wrapper != null)
		{
			wrapper.reportRDRewardClick(placeId);
		}
	}

	protected void rewardClosed(String placeId)
	{
		if (wrapper != null)
		{
			wrapper.reportRDRewardClose(placeId);
		}
	}

	/**
	 * Unlike the interstitial bridge, this has no displayed check. Unity gets a will-show message
	 * with an empty method name, and the show runs 50 ms later on the main thread.
	 */
	protected void showAd(String placeId)
	{
		if (activity != null)
		{
			if (wrapper == null)
			{
				ensureWrapper();
			}
			if (unityCallback != null)
			{
				unityCallback.invokeUnitySendMessage(AdsConfigKeys.REWARD_WILL_SHOW_TARGET, "",
						placeId);
			}

			// Set before the delay, so a second showAd within those 50 ms replaces the id that
			// both pending runnables read.
			wrapper.placeId = placeId;

			AdsThreadHelper.runOnMainThreadDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					wrapper.show(wrapper.placeId);
					// A debug value above zero also reports the show as coming from the plugin.
					if (AdsDebugConfig.getInstance().getDebugValue() > 0)
					{
						wrapper.reportPluginShow(
								"will show reward ad from plugin.");
					}
				}
			}, 50);
		}
	}

	/**
	 * <p>
	 * Wraps the part of sdk used in reward ad.
	 * </p>
	 * 
	 *
	 */
	private static class RewardVideoWrapper extends RewardVideoAdWrapper
			implements UPRewardVideoAdListener
	{

		String placeId;
		/**
		 * Set on display and never cleared or read by this bridge.
		 */
		boolean displayed;

		RewardVideoListener listener;

		public RewardVideoWrapper(Activity activity)
		{
			super(activity);
		}

		@Override
		public void onVideoAdClicked()
		{
			if (listener != null)
			{
				listener.onClicked(this);
			}
		}

		@Override
		public void onVideoAdClosed()
		{
			if (listener != null)
			{
				listener.onClosed(this);
			}
		}

		@Override
		public void onVideoAdDisplayed()
		{
			displayed = true;
			if (listener != null)
			{
				listener.onDisplayed(this);
			}
		}

		@Override
		public void onVideoAdReward()
		{
			if (listener != null)
			{
				listener.onReward(this);
			}
		}

		@Override
		public void onVideoAdDontReward(String placeId)
		{
			if (listener != null)
			{
				listener.onDontReward(this, placeId);
			}
		}

		protected interface RewardVideoListener
		{
			void onClicked(RewardVideoWrapper wrapper);

			void onClosed(RewardVideoWrapper wrapper);

			void onDisplayed(RewardVideoWrapper wrapper);

			void onDontReward(RewardVideoWrapper wrapper, String placeId);

			void onLoadFailed(RewardVideoWrapper wrapper);

			void onLoadSuccessed(RewardVideoWrapper wrapper);

			void onReward(RewardVideoWrapper wrapper);
		}
	}

	/**
	 * One queued Unity message: event is the target, method the method name, payload the placement
	 * id.
	 */
	private class RewardVideoMessage
	{
		String event;
		String method;
		String payload;
	}

	/**
	 * 
	 * @param hasfocus
	 *            if has focus ,start dispatch message else stop.
	 */
	protected void onWindowFocusChanged(boolean hasfocus)
	{
		// Only a regained focus with messages waiting schedules dispatch, after 100 ms; losing
		// focus just stops later sends.
		focused = hasfocus;
		if (focused && unityCallback != null && messageQueue.size() > 0)
		{
			dispatchQueued(100);
		}
	}

	/**
	 * Starts true so events are sent before any focus change is reported.
	 */
	private boolean focused = true;
	private Vector<RewardVideoMessage> messageQueue = new Vector<RewardVideoMessage>(
			12);

	/**
	 * Sends the oldest message and reposts itself while more remain, so order is kept and one
	 * message goes per main-thread pass.
	 */
	private Runnable dispatchRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (focused && messageQueue.size() > 0 && unityCallback != null)
			{
				RewardVideoMessage message = messageQueue.remove(0);
				unityCallback.invokeUnitySendMessage(message.event, message.method,
						message.payload);
				if (messageQueue.size() > 0)
				{
					AdsThreadHelper.runOnMainThread(this);
				}
			}
		}
	};

	/**
	 * Delays on a work thread, then runs dispatchRunnable on the main thread, where all sends
	 * happen.
	 */
	private void dispatchQueued(int delay)
	{
		AdsThreadHelper.runOnWorkThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (focused && messageQueue.size() > 0)
				{
					AdsThreadHelper.runOnMainThread(dispatchRunnable);
				}
			}
		}, delay);
	}

	/**
	 * Queues unconditionally; dispatch is scheduled after 50 ms only while focused.
	 */
	private void enqueueMessage(final String event, final String method,
			String payload)
	{
		RewardVideoMessage message = new RewardVideoMessage();
		message.event = event;
		message.method = method;
		message.payload = payload;
		messageQueue.add(message);
		if (focused)
		{
			dispatchQueued(50);
		}
	}

	/**
	 * Event payloads come from wrapper.placeId, which is whatever id the latest showAd stored.
	 */
	private RewardVideoWrapper.RewardVideoListener listener = new RewardVideoWrapper.RewardVideoListener()
	{
		@Override
		public void onClosed(RewardVideoWrapper wrapper)
		{
			if (unityCallback != null)
			{
				enqueueMessage(AdsConfigKeys.REWARD_CLOSE_EVENT,
						AdsConfigKeys.REWARD_CLOSE_METHOD, wrapper.placeId);
			}
		}

		@Override
		public void onClicked(RewardVideoWrapper wrapper)
		{
			if (unityCallback != null)
			{
				enqueueMessage(AdsConfigKeys.REWARD_CLICK_EVENT,
						AdsConfigKeys.REWARD_CLICK_METHOD, wrapper.placeId);
			}
		}

		@Override
		public void onDontReward(RewardVideoWrapper wrapper, String placeId)
		{
			if (unityCallback != null)
			{
				enqueueMessage(AdsConfigKeys.REWARD_NO_REWARD_EVENT,
						AdsConfigKeys.REWARD_NO_REWARD_METHOD,
						wrapper.placeId);
			}
		}

		@Override
		public void onDisplayed(RewardVideoWrapper wrapper)
		{
			if (unityCallback != null)
			{
				enqueueMessage(AdsConfigKeys.REWARD_SHOW_EVENT,
						AdsConfigKeys.REWARD_SHOW_METHOD, wrapper.placeId);
			}
		}

		@Override
		public void onReward(RewardVideoWrapper wrapper)
		{
			if (unityCallback != null)
			{
				enqueueMessage(AdsConfigKeys.REWARD_GIVEN_EVENT,
						AdsConfigKeys.REWARD_GIVEN_METHOD, wrapper.placeId);
			}
		}

		@Override
		public void onLoadFailed(RewardVideoWrapper wrapper)
		{
			if (unityCallback != null)
			{
				unityCallback.invokeUnitySendMessage(
						AdsConfigKeys.REWARD_LOAD_FAILED_TARGET,
						AdsConfigKeys.REWARD_LOAD_FAILED_METHOD,
						wrapper.placeId);
			}
		}

		@Override
		public void onLoadSuccessed(RewardVideoWrapper wrapper)
		{
			if (unityCallback != null)
			{
				unityCallback.invokeUnitySendMessage(AdsConfigKeys.REWARD_LOAD_OK_TARGET,
						AdsConfigKeys.REWARD_LOAD_OK_METHOD,
						wrapper.placeId);
			}
		}
	};
}
