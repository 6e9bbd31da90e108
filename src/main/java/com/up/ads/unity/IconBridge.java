/*
 * Shows icon ads from Unity as floating window panels, one per placement id. loadIcon creates or
 * reuses a wrapper for the placement, stores it in a concurrent map and starts the SDK load. The
 * wrapper's SDK callbacks pass through the shared iconListener, which forwards each event to Unity
 * and, once a load succeeds, shows the icon at once. Showing runs on the activity's UI thread,
 * fills the wrapper's container and adds it to the window manager at the stored pixel position.
 * removeIcon takes the container off again on the main thread. setActivity must be called first;
 * until then loading, showing and removing do nothing.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.up.ads.strings.AdsConfigKeys;
import com.up.ads.sdkcheck.DeviceUtils;
import com.up.ads.util.thread.AdsThreadHelper;
import com.up.ads.wrapper.icon.IconAdWrapper;
import com.up.ads.wrapper.icon.UPIconAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IconBridge {

	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static IconBridge instance;

	protected static IconBridge getInstance() {
		synchronized (IconBridge.class) {
			if (instance == null) {
				instance = new IconBridge();
			}
		}
		return instance;
	}

	/**
	 * Held weakly, so the bridge does not keep an activity alive; every path re-reads it and does
	 * nothing once it has been cleared.
	 */
	private WeakReference<Activity> activityRef;

	protected void setActivity(Activity activity) {
		// Drops the old reference before the new activity replaces it.
		if (activityRef != null) {
			activityRef.clear();
		}
		activityRef = new WeakReference<Activity>(activity);
	}

	private UnityCallback unityCallback;

	protected void setUnityCallback(UnityCallback unityCallback) {
		this.unityCallback = unityCallback;
	}

	/**
	 * Placement id to wrapper, created on the first load. Entries are never removed here, so a
	 * removed icon's wrapper and container are reused by the next load of the same id.
	 */
	private Map<String, IconWrapper> iconWrappers;

	/**
	 * Load an icon ad; it is shown once loaded.
	 *
	 * @param x
	 *            Starting X position.
	 * @param y
	 *            Starting Y position.
	 * @param width
	 *            Expected width.
	 * @param height
	 *            Expected height.
	 * @param rotationAngle
	 *            Rotation angle.
	 * @param placeId
	 *            Placement id.
	 */
	protected void loadIcon(int x, int y, int width, int height,
			final int rotationAngle, String placeId) {

		if (activityRef != null && activityRef.get() != null) {

			IconWrapper iconWrapper = null;

			if (iconWrappers == null) {
				iconWrappers = new ConcurrentHashMap<String, IconWrapper>(4);
			}
			synchronized (iconWrappers) {
				if (iconWrappers.containsKey(placeId)) {
					iconWrapper = iconWrappers.get(placeId);
				}
			}

			// Only the first load of a placement builds a wrapper; a later load reuses the stored
			// position, size and angle, and the new arguments are ignored.
			if (iconWrapper == null) {
				iconWrapper = new IconWrapper(activityRef.get());
				// create new wrapper.
				final FrameLayout container = new FrameLayout(activityRef.get());
				FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
						iconWrapper.width, iconWrapper.height);

				container.setLayoutParams(containerParams);
				iconWrapper.container = container;

				iconWrapper.placeId = placeId;
				iconWrapper.listener = iconListener;

				// Position and size arrive in dp and are stored in pixels, the unit
				// buildLayoutParams hands to the window manager.
				iconWrapper.posX = DeviceUtils.dpToPx(x);
				iconWrapper.posY = DeviceUtils.dpToPx(y);
				iconWrapper.width = DeviceUtils.dpToPx(width);
				iconWrapper.height = DeviceUtils.dpToPx(height);
				iconWrapper.rotationAngle = rotationAngle;

				synchronized (iconWrappers) {
					iconWrappers.put(placeId, iconWrapper);
				}

			}
			// Runs on every call, including a reload of a shown placement; success reaches
			// showIcon through the listener.
			iconWrapper.loadIconAd();
		}

	}

	/**
	 * One listener is shared by every wrapper. Each event goes to Unity as a target constant, a
	 * method name built from a prefix plus the placement id, and the id as payload; for placement
	 * "p1" a click calls ICON_CLICKED_PREFIX + "p1".
	 */
	final private IconWrapper.IconListener iconListener = new IconWrapper.IconListener() {

		@Override
		public boolean hasWrapper(String placeId) {
			if (iconWrappers != null) {
				if (placeId != null) {
					if (iconWrappers.get(placeId) != null) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public void onClicked(IconWrapper wrapper) {
			if (unityCallback != null) {
				unityCallback.invokeUnitySendMessage(AdsConfigKeys.ICON_CLICKED_TARGET,
						AdsConfigKeys.ICON_CLICKED_PREFIX + wrapper.placeId, wrapper.placeId);
			}
		}

		@Override
		public void onDisplayed(IconWrapper wrapper) {
			if (unityCallback != null) {
				unityCallback.invokeUnitySendMessage(AdsConfigKeys.ICON_DISPLAYED_TARGET,
						AdsConfigKeys.ICON_DISPLAYED_PREFIX + wrapper.placeId, wrapper.placeId);
			}
		}

		@Override
		public void onLoadFailed(IconWrapper wrapper) {
			if (unityCallback != null) {
				unityCallback.invokeUnitySendMessage(AdsConfigKeys.ICON_FAILED_TARGET,
						AdsConfigKeys.ICON_FAILED_PREFIX + wrapper.placeId, wrapper.placeId);
			}
		}

		@Override
		public void onLoadSuccessed(IconWrapper wrapper) {
			if (unityCallback != null) {
				unityCallback.invokeUnitySendMessage(AdsConfigKeys.ICON_LOADED_TARGET,
						AdsConfigKeys.ICON_LOADED_PREFIX + wrapper.placeId, wrapper.placeId);
			}
			// simply show the loaded icon
			showIcon(wrapper);
		}
	};

	/*
	 * IconAd has been loaded and is ready to show, so
	 * call to showIconAd() method of the wrapper.
	 */
	private void showIcon(final IconWrapper iconWrapper) {
		if (activityRef != null && activityRef.get() != null) {
			Activity gameActivity = activityRef.get();
			gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clearing the container first keeps a reload from stacking a second ad view; a
					// container still on the window (a reload while shown) is not added again.
					// Any throw is reported to Unity as a load failure.
					try {
						// clear the container.
						iconWrapper.container.removeAllViews();
						// The SDK draws into the container, applying the wrapper's rotation angle.
						iconWrapper.showIconAd(iconWrapper.container, iconWrapper.rotationAngle);
						if (iconWrapper.container.getParent() == null) {
							addIconView(iconWrapper);
						}
					} catch (Throwable th) {
						// show failed.
						iconWrapper.onLoadFailed();
						th.printStackTrace();
					}
				}
			});
		}
	}

	/*
	 * Adds the icon container to the window manager at the wrapper's position.
	 */
	private void addIconView(IconWrapper iconWrapper) {
		if (activityRef != null && activityRef.get() != null) {
			WindowManager wm = (WindowManager) activityRef.get().getSystemService(Context.WINDOW_SERVICE);
            // TOP|LEFT gravity makes posX and posY offsets from the top-left corner.
            WindowManager.LayoutParams params = buildLayoutParams(iconWrapper, Gravity.TOP | Gravity.LEFT);
			wm.addView(iconWrapper.container, params);
		}
	}

	/**
	 * A translucent panel window sized to the wrapper. NOT_FOCUSABLE leaves key input with the
	 * game, NOT_TOUCH_MODAL passes touches outside the icon to the windows behind it, and
	 * LAYOUT_IN_SCREEN positions it against the whole screen. With posX 100 and posY 50, the
	 * icon's corner sits 100 px right of and 50 px below the screen's top-left corner.
	 */
	private WindowManager.LayoutParams buildLayoutParams(IconWrapper iconWrapper,
										   final int gravity) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = gravity;
		params.x = iconWrapper.posX;
		params.y = iconWrapper.posY;
		params.width = iconWrapper.width;
		params.height = iconWrapper.height;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		params.format = PixelFormat.TRANSLUCENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		return params;
	}

	/**
	 * Remove an icon ad view.
	 *
	 * @param placeId
	 *            Placement id of the icon.
	 */
	protected void removeIcon(String placeId) {
		// Does nothing when the activity is gone, no icon was ever loaded or the placement is
		// unknown. The wrapper stays in the map either way.
		if (activityRef != null && activityRef.get() != null) {
			if (iconWrappers != null) {
				final IconWrapper wrapper = iconWrappers.get(placeId);
				if (wrapper != null) {
					AdsThreadHelper.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							// The ad is removed from the container even when the container was
							// never added to the window.
							wrapper.removeIconAd(wrapper.container);
							// Only a container on the window (not before a load shows it, nor twice).
							if (wrapper.container.getParent() != null) {
								WindowManager wm = (WindowManager) activityRef.get().getSystemService(Context.WINDOW_SERVICE);
								wm.removeView(wrapper.container);
							}

						}
					});
				}
			}
		}
	}

	// Wraps sdk.

	private static class IconWrapper extends IconAdWrapper
			implements UPIconAdListener {

		/**
		 * Bridge side of the wrapper's events; each call carries the wrapper, so the bridge reads
		 * its placement id and container.
		 */
		protected interface IconListener {
			void onLoadSuccessed(IconWrapper wrapper);

			void onLoadFailed(IconWrapper wrapper);

			void onClicked(IconWrapper wrapper);

			void onDisplayed(IconWrapper wrapper);
			boolean hasWrapper(String placeId);
		}

		/**
		 * The fields are set by loadIcon; position and size are in pixels.
		 */
		IconListener listener;
		FrameLayout container;
		String placeId;

		int rotationAngle;
		int posX;

		public IconWrapper(Context ctx) {
			// The wrapper is its own SDK listener, so SDK events reach the overrides below, which
			// pass them to the bridge's listener with this wrapper.
			super(ctx);
			this.setUpIconAdListener(this);
		}

		int posY;
		int width;

		int height;

		@Override
		public void onLoadSuccessed() {
			if (listener != null) {
				listener.onLoadSuccessed(this);
			}
		}

		@Override
		public void onLoadFailed() {
			if (listener != null) {
				listener.onLoadFailed(this);
			}
		}

		@Override
		public void onClicked() {
			if (listener != null) {
				listener.onClicked(this);
			}
		}

		@Override
		public void onDisplayed() {
			// Display events are forwarded only while the bridge still maps this placement id.
			if (listener != null) {
				// check wrapper first.
				if (listener.hasWrapper(this.placeId))
					listener.onDisplayed(this);
			}
		}
	}
}
