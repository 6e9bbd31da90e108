/*
 * Detects clicks on a full-screen ad from activity lifecycle events shared in static fields under
 * the class lock. register stores the listener, creates the callbacks once and attaches them to
 * the Application once. A pause records the activity and its time, and any resume clears the
 * record. A stop of that same paused activity reports the pause time to the listener. unregister
 * only clears the listener and leaves the callbacks attached.
 */
package com.up.ads.click;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.up.ads.UPAdsSdk;

/**
 * Sees a click on a full-screen ad that opens another app (a store, a browser): the ad's activity
 * is paused and then stopped with no activity of this app resumed in between. Closing the ad
 * resumes the game's activity first, so it is not a click.
 */
public class AdClickerHelper {
    public interface ClickListener {
        void onClicked(long clickMillis);
    }

    private static ClickListener listener;
    /**
     * The last activity paused with no resume since; null after any resume or stop.
     */
    private static Activity paused;
    /**
     * The time of the last pause. It is what the listener receives as clickMillis.
     */
    private static long pausedAt;
    private static Application.ActivityLifecycleCallbacks callbacks;
    private static Application watched;

    /** Listens for clicks until {@link #unregister()}; the listener replaces any earlier one. */
    public static synchronized void register(ClickListener clickListener) {
        listener = clickListener;
        // Cleared so that a pause recorded before this register cannot count as a click.
        paused = null;
        if (callbacks == null) {
            callbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityPaused(Activity activity) {
                    synchronized (AdClickerHelper.class) {
                        paused = activity;
                        pausedAt = System.currentTimeMillis();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    synchronized (AdClickerHelper.class) {
                        paused = null;
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    ClickListener clicked;
                    synchronized (AdClickerHelper.class) {
                        clicked = activity == paused ? listener : null;
                        paused = null;
                    }
                    // Called after the lock is released, so the listener's own work does not hold
                    // up other lifecycle callbacks waiting on the class lock.
                    if (clicked != null) {
                        clicked.onClicked(pausedAt);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {}
            };
        }
        // Assumes UPAdsSdk.getContext() is the Application; any other context makes this cast
        // throw ClassCastException.
        Application app = (Application) UPAdsSdk.getContext();
        // Attached only when the Application differs from the one already watched, so repeated
        // register calls never add duplicate callbacks.
        if (app != watched) {
            app.registerActivityLifecycleCallbacks(callbacks);
            watched = app;
        }
    }

    public static synchronized void unregister() {
        listener = null;
    }
}
