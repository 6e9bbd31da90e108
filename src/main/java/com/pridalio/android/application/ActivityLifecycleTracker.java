/*
 * Registers one platform callback with the Application and passes each of its events on to the
 * SDK's own listeners. It also keeps a running count of activities between create and destroy.
 * Nothing is counted or forwarded until startTracking has run. Listeners may register at any time
 * but only receive later events. Save-instance-state events are not forwarded.
 */
package com.pridalio.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the application's activities: counts the live created ones and passes each lifecycle
 * event on to its own listeners.
 */
public final class ActivityLifecycleTracker {

    /**
     * Listener of activity lifecycle events.
     */
    public interface ActivityLifecycleCallbacks {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    // A copy is iterated, so a listener may unregister itself from inside its callback.
    private static final List<ActivityLifecycleCallbacks> listeners = new CopyOnWriteArrayList<>();
    /**
     * Changes only on events seen after startTracking, so an activity created before tracking and
     * destroyed after it still lowers the count.
     */
    private static volatile int createdActivityCount;
    /**
     * Read and written only inside the synchronized startTracking, so the platform callback is
     * registered once.
     */
    private static boolean tracking;
    /**
     * Internal codes that dispatch maps to listener methods; DESTROYED reaches onActivityDestroyed
     * through the default branch.
     */
    private static final int CREATED = 0, STARTED = 1, RESUMED = 2, PAUSED = 3, STOPPED = 4, DESTROYED = 5;

    private ActivityLifecycleTracker() {
    }

    /**
     * Starts following the application's activities; later calls do nothing.
     */
    public static synchronized void startTracking(Application application) {
        if (tracking) {
            return;
        }
        tracking = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The count rises before dispatch, so a listener that calls
                // getCreatedActivityCount in onActivityCreated already counts this activity.
                createdActivityCount++;
                dispatch(CREATED, activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                dispatch(STARTED, activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                dispatch(RESUMED, activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                dispatch(PAUSED, activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                dispatch(STOPPED, activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The count drops before listeners run, so they see it without the activity being
                // destroyed.
                createdActivityCount--;
                dispatch(DESTROYED, activity);
            }
        });
    }

    private static void dispatch(int event, Activity activity) {
        // Listeners run in registration order on the thread that delivered the platform event; an
        // exception from one stops the rest for that event.
        for (ActivityLifecycleCallbacks l : listeners) {
            switch (event) {
                case CREATED: l.onActivityCreated(activity); break;
                case STARTED: l.onActivityStarted(activity); break;
                case RESUMED: l.onActivityResumed(activity); break;
                case PAUSED: l.onActivityPaused(activity); break;
                case STOPPED: l.onActivityStopped(activity); break;
                default: l.onActivityDestroyed(activity);
            }
        }
    }

    /**
     * @return the number of activities created and not yet destroyed since tracking started.
     */
    public static int getCreatedActivityCount() {
        return createdActivityCount;
    }

    /**
     * Duplicates are kept. An object registered twice receives each event twice, and each
     * unregister call removes only one copy.
     */
    public static void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        listeners.add(callbacks);
    }

    public static void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        listeners.remove(callbacks);
    }
}
