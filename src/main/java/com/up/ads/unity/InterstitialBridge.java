/*
 * Loads and shows interstitial ads for Unity, keyed by placement id. getOrCreateWrapper keeps one
 * wrapper per placement in a concurrent map; loadAd, isReady and showAd all go through it, so any
 * of them can create the wrapper. Load results go to Unity at once. Display, click and close
 * events are queued and forwarded one at a time on the main thread, but only while the window has
 * focus, and onWindowFocusChanged pauses and resumes that flow. A close drops the placement's
 * wrapper, so the next call builds a fresh one. setActivity must be called before any of this.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.up.ads.strings.AdsConfigKeys;
import com.up.ads.util.thread.AdsThreadHelper;
import com.up.ads.wrapper.interstitial.InterstitialAdWrapper;
import com.up.ads.wrapper.interstitial.UPInterstitialAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialLoadCallback;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class InterstitialBridge
{

	private static InterstitialBridge instance = null;

	public static InterstitialBridge getInstance()
	{
		synchronized (InterstitialBridge.class)
		{
			if (instance == null)
			{
				instance = new InterstitialBridge();
			}
		}
		return instance;
	}

	protected void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Held strongly; each public entry point checks it for null before doing anything.
	 */
	private Activity activity;

	protected void setUnityCallback(UnityCallback unityCallback)
	{
		this.unityCallback = unityCallback;
	}

	private UnityCallback unityCallback;

	private Map<String, InterstitialWrapper> wrappers = new ConcurrentHashMap<String, InterstitialWrapper>(4);

	/**
	 * Looks up the placement under the map lock and otherwise builds a wrapper, makes it its own
	 * SDK listener, gives it the shared bridge listener and stores it. It never returns null.
	 */
	private InterstitialWrapper getOrCreateWrapper(String placeId)
	{
		InterstitialWrapper wrapper = null;
		if (wrappers == null)
		{
			wrappers = new ConcurrentHashMap<String, InterstitialWrapper>(4);
		}
		synchronized (wrappers)
		{
			if (wrappers.containsKey(placeId))
			{
				wrapper = wrappers.get(placeId);
			}
		}

		if (wrapper == null)
		{
			wrapper = new InterstitialWrapper(activity, placeId);
			wrapper.setUpInterstitialAdListener(wrapper);
			wrapper.placeId = placeId;
			wrapper.listener = listener;
			synchronized (wrappers)
			{
				wrappers.put(placeId, wrapper);
			}
		}
		return wrapper;
	}

	/**
	 * False without an activity; otherwise it may create the placement's wrapper as a side effect.
	 */
	protected boolean isReady(String placeId)
	{
		boolean ret = false;
		if (activity != null)
		{
			InterstitialWrapper wrapper = getOrCreateWrapper(placeId);
			if (wrapper != null)
			{
				ret = wrapper.isReady();
			}
		}
		return ret;
	}

	/**
	 * Checks in order for a missing activity, then an empty id (null or length 0), then a missing
	 * wrapper. Each failure is sent to Unity with the failure target, a text reason as the method
	 * and the id as payload.
	 */
	protected void loadAd(String placeId)
	{
		if (activity == null)
		{
			if (unityCallback != null)
			{
				unityCallback.invokeUnitySendMessage(AdsConfigKeys.INTERSTITIAL_LOAD_FAILED_TARGET,
						"activity is null", placeId);
			}
		} else if (TextUtils.isEmpty(placeId))
		{
			if (unityCallback != null)
			{
				unityCallback.invokeUnitySendMessage(AdsConfigKeys.INTERSTITIAL_LOAD_FAILED_TARGET,
						"the cpPlaceId is empty", placeId);
			}
		} else
		{
			InterstitialWrapper wrapper = getOrCreateWrapper(placeId);
			if (wrapper != null)
			{
				wrapper.load();
			} else
			{
				if (unityCallback != null)
				{
					unityCallback.invokeUnitySendMessage(AdsConfigKeys.INTERSTITIAL_LOAD_FAILED_TARGET,
							"Interstitial Wrapper is not created", placeId);
				}
			}
		}
	}

	protected void showAd(String placeId)
	{
		if (activity != null)
		{
			final InterstitialWrapper wrapper = getOrCreateWrapper(placeId);
			// The displayed flag is set by onDisplayed and never cleared; only the removal of the
			// wrapper on close lets this placement show again.
			if (!wrapper.displayed)
			{
				if (unityCallback != null)
				{
					// Unity is told before the show, with an empty method name, and the show
					// itself runs 50 ms later on the main thread.
					unityCallback.invokeUnitySendMessage(AdsConfigKeys.INTERSTITIAL_WILL_SHOW_TARGET, "",
							placeId);
				}

				AdsThreadHelper.runOnMainThreadDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						wrapper.show();
					}
				}, 50);

			}
		}
	}

	/**
	 * These report methods read the map without creating a wrapper, so a placement that is not
	 * present, including one already closed, is ignored.
	 */
	protected void reportDidShow(String placeId, String reason)
	{
		InterstitialWrapper wrapper = null;
		if (wrappers.containsKey(placeId))
		{
			wrapper = wrappers.get(placeId);
		}
		if (wrapper != null)
		{
			wrapper.reportILDidShow(reason);
		}
	}

	protected void reportDidClick(String placeId, String reason)
	{
		InterstitialWrapper wrapper = null;
		if (wrappers.containsKey(placeId))
		{
			wrapper = wrappers.get(placeId);
		}
		if (wrapper != null)
		{
			wrapper.reportILDidClick(reason);
		}
	}

	protected void reportDidClose(String placeId, String reason)
	{
		InterstitialWrapper wrapper = null;
		if (wrappers.containsKey(placeId))
		{
			wrapper = wrappers.get(placeId);
		}
		if (wrapper != null)
		{
			wrapper.reportILDidClose(reason);
		}
	}

	/**
	 * One queued Unity message: event is the target, method the method name, payload the placement
	 * id.
	 */
	private class InterstitialMessage
	{
		String event;
		String method;
		String payload;
	}

	/**
	 * @param hasfocus
	 * 		if has focus, start dispatch message else stop it.
	 */

	protected void onWindowFocusChanged(boolean hasfocus)
	{
		// Regaining focus restarts dispatch after 100 ms if messages waited; losing focus only
		// sets the flag, which dispatch checks.
		focused = hasfocus;
		if (focused && unityCallback != null && messageQueue.size() > 0)
		{
			// dispatch message.
			dispatchQueued(100);
		}
	}

	/**
	 * Starts true so messages flow before any focus change is reported.
	 */
	private boolean focused = true;
	/**
	 * Vector's synchronized methods allow worker threads to add messages while the main thread
	 * removes them; order is first in, first out.
	 */
	private Vector<InterstitialMessage> messageQueue = new Vector<InterstitialMessage>(
			12);

	/**
	 * Sends the oldest message, then reposts itself while any remain, so three queued events take
	 * three main-thread passes. If focus is lost midway, the rest stay queued.
	 */
	private Runnable dispatchRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (focused && messageQueue.size() > 0 && unityCallback != null)
			{
				InterstitialMessage message = messageQueue.remove(0);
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
	 * Waits the delay on a work thread, then moves to the main thread. Several dispatches may be
	 * pending at once; each run removes only one message.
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
					// run back to main thread.
					AdsThreadHelper.runOnMainThread(dispatchRunnable);
				}
			}
		}, delay);
	}

	/**
	 * Always queues; dispatch is scheduled after 50 ms only while focused.
	 */
	private void enqueueMessage(final String event, final String method,
			String payload)
	{
		InterstitialMessage message = new InterstitialMessage();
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
	 * Display, click and close go through the focus-gated queue; load results are sent directly.
	 * The callback is checked when an event is queued, not when it is sent.
	 */
	private InterstitialWrapper.InterstitialListener listener = new InterstitialWrapper.InterstitialListener()
	{
		@Override
		public void onClosed(InterstitialWrapper wrapper)
		{
			if (unityCallback != null)
			{
				enqueueMessage(AdsConfigKeys.INTERSTITIAL_CLOSE_EVENT,
						AdsConfigKeys.INTERSTITIAL_CLOSE_METHOD, wrapper.placeId);
			}
			// remove wrapper.
			synchronized (wrappers)
			{
				if (wrappers.containsKey(wrapper.placeId))
				{
					wrappers.remove(wrapper.placeId);
				}
			}
		}

		@Override
		public void onDisplayed(InterstitialWrapper wrapper)
		{
			if (unityCallback != null)
			{
				enqueueMessage(AdsConfigKeys.INTERSTITIAL_SHOW_EVENT,
						AdsConfigKeys.INTERSTITIAL_SHOW_METHOD, wrapper.placeId);
			}
		}

		@Override
		public void onClicked(InterstitialWrapper wrapper)
		{
			if (unityCallback != null)
			{
				enqueueMessage(AdsConfigKeys.INTERSTITIAL_CLICK_EVENT,
						AdsConfigKeys.INTERSTITIAL_CLICK_METHOD, wrapper.placeId);
			}
		}

		@Override
		public void onLoadFailed(InterstitialWrapper wrapper)
		{
			if (unityCallback != null)
			{
				unityCallback.invokeUnitySendMessage(AdsConfigKeys.INTERSTITIAL_LOAD_FAILED_TARGET,
						AdsConfigKeys.INTERSTITIAL_LOAD_FAILED_METHOD,
						wrapper.placeId);
			}
		}

		@Override
		public void onLoadSuccessed(InterstitialWrapper wrapper)
		{
			if (unityCallback != null)
			{
				unityCallback.invokeUnitySendMessage(AdsConfigKeys.INTERSTITIAL_LOAD_SUCCESS_TARGET,
						AdsConfigKeys.INTERSTITIAL_LOAD_SUCCESS_METHOD,
						wrapper.placeId);
			}
		}
	};

	/**
	 * Wraps the part of the sdk used in interstitial ad
	 *
	 */
	private static class InterstitialWrapper extends InterstitialAdWrapper
			implements UPInterstitialAdListener
	{

		/**
		 * Built on the first load and reused for every later load of this wrapper.
		 */
		UPInterstitialLoadCallback loadCallback;
		InterstitialListener listener;
		String placeId;
		boolean displayed;

		/**
		 * The SDK listener is set by getOrCreateWrapper, not here.
		 */
		public InterstitialWrapper(Activity activity, String placeId)
		{
			super(activity, placeId);
		}

		@Override
		public void onClicked()
		{
			if (listener != null)
			{
				listener.onClicked(this);
			}
		}

		@Override
		public void onClosed()
		{
			if (listener != null)
			{
				listener.onClosed(this);
			}
		}

		@Override
		public void onDisplayed()
		{
			displayed = true;
			if (listener != null)
			{
				listener.onDisplayed(this);
			}
		}

		/**
		 * Adapts the SDK's id-based load callback to the listener, passing this wrapper instead of
		 * the id.
		 */
		public void load()
		{

			if (loadCallback == null)
			{
				loadCallback = new UPInterstitialLoadCallback()
				{
					@Override
					public void onLoadFailed(String placeId)
					{
						if (listener != null)
						{
							listener.onLoadFailed(InterstitialWrapper.this);
						}
					}

					@Override
					public void onLoadSuccessed(String placeId)
					{
						if (listener != null)
						{
							listener.onLoadSuccessed(InterstitialWrapper.this);
						}
					}

				};
			}
			load(loadCallback);
		}

		protected interface InterstitialListener
		{
			void onClicked(InterstitialWrapper wrapper);

			void onClosed(InterstitialWrapper wrapper);

			void onDisplayed(InterstitialWrapper wrapper);

			void onLoadFailed(InterstitialWrapper wrapper);

			void onLoadSuccessed(InterstitialWrapper wrapper);
		}
	}

}
