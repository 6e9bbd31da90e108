/*
 * Counts started activities through Application lifecycle callbacks. The count tells whether the
 * app is in the foreground, whether it has ever gone to the background, and how long it has been
 * since the last switch. register installs a single callbacks object once and schedules
 * idleChecker on a worker thread. DelayedRunner then runs idleChecker on the main thread, where
 * the lifecycle callbacks also run. Starts raise one shared counter and stops lower it. A pause or
 * the idle check raises it from zero to count an activity that started before registration.
 */
package com.up.ads.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.up.ads.task.runner.DelayedRunner;
import com.up.ads.util.thread.AdsThreadHelper;

/**
 * Отслеживает, когда приложение свернуто и развернуто
 */
public class ActivityLifecycleTracker {

    /**
     * Null until getLifecycleCallbacks first runs; afterwards the same object is returned.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Set once a callbacks object is registered and never cleared here, so register has an effect
     * at most once per tracker.
     */
    private boolean registered;
    /**
     * While true, neither a pause nor the idle check raises the counter from zero, because
     * incrementStartedCount adds nothing.
     */
    private boolean disabled;

    /**
     * Wall-clock time of the last move into or out of the foreground; until the first such move it
     * holds the construction time.
     */
    private long lastChangeTime;
    /**
     * Set by every start and cleared by every stop. Example: A starts, B starts on top, then A
     * stops; the flag is now false while startedCount is 1.
     */
    private boolean inForeground;
    /**
     * Started activities minus stopped ones, plus any activity assumed by the pause path or the
     * idle check; clamped so it never stays below zero.
     */
    private int startedCount;
    /**
     * Set to true by the first stop that brings the count to exactly zero and never reset.
     */
    private boolean backgrounded;

    /**
     * Runs 500 ms after registration. If no start has been seen by then, one started activity is
     * assumed. An activity that started before the callbacks were registered is then still
     * counted, and its later stop brings the count to zero rather than below it.
     */
    DelayedRunner idleChecker = new DelayedRunner(new Runnable() {
        @Override
        public void run() {
            // The count is read on the main thread after an early pause may already have counted
            // the activity, so the missing activity is not added twice.
            if(!disabled && startedCount == 0) {
                incrementStartedCount();
            }
        }
    });

    public ActivityLifecycleTracker() {
        // Starts the idle clock at construction, so isIdleFor measures from here until the first
        // foreground switch.
        lastChangeTime = System.currentTimeMillis();
    }

    /**
     * Регистрирует колбэки жизненного цикла активити в приложении
     */
    public void register(Context context) {
        // Lifecycle callbacks need API 14. The registered flag turns repeated calls into no-ops. A
        // context that is neither an Activity nor an Application registers nothing and schedules
        // no idle check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !registered) {
            // An Activity leads to its Application, because lifecycle callbacks are registered on
            // the Application.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Application application = activity.getApplication();

                application.registerActivityLifecycleCallbacks(getLifecycleCallbacks());
                this.registered = true;
            } else if (context instanceof Application) {
                Application application = (Application) context;
                application.registerActivityLifecycleCallbacks(getLifecycleCallbacks());
                this.registered = true;
            }

            if (this.registered) {
                // The 500 ms delay gives the first lifecycle callbacks time to arrive before the
                // count is checked.
                AdsThreadHelper.runOnWorkThread(idleChecker, 500L);
            }
        }
    }

    /**
     * Created once and reused, so every registration gets the same callbacks object.
     */
    private Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        if (lifecycleCallbacks != null) {
            return lifecycleCallbacks;
        }

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {
                activityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {
                activityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        };

        return lifecycleCallbacks;
    }

    private void activityStarted(Activity activity) {
        inForeground = true;

        // Only the move from zero to one started activity counts as returning to the foreground
        // and resets the idle timer.
        if (startedCount == 0) {
            lastChangeTime = System.currentTimeMillis();
        }

        // Example: with one activity A, its start raises the count from 0 to 1 and resets
        // lastChangeTime; starting B on top raises it to 2 and leaves the clock unchanged.
        startedCount++;
    }

    private void activityPaused(Activity activity) {
        // A pause while the count is zero means the activity started before registration. Counting
        // it here keeps the matching stop balanced.
        if(!disabled && startedCount == 0) {
            incrementStartedCount();
        }
    }

    private void activityStopped(Activity activity) {
        inForeground = false;

        startedCount--;

        // The zero check runs before the clamp. A stop that drives the count to -1 is therefore
        // not treated as going to the background.
        if (startedCount == 0) {
            backgrounded = true;
            lastChangeTime = System.currentTimeMillis();
        }

        // Without the clamp, a count of -1 plus one later start would give 0, so isActive would
        // rest on inForeground alone.
        startedCount = Math.max(startedCount, 0);
    }

    /**
     * The pause path and the idle check both call this only when the count is zero, so each adds
     * at most the one missing activity.
     */
    private void incrementStartedCount() {
        if(!disabled) {
            startedCount++;
        }
    }

    /**
     * @return {@code true}, если приложение было свернуто хотя бы раз
     */
    public boolean isBackgrounded() {
        return backgrounded;
    }

    /**
     * @return {@code true}, если {@code registerActivityLifecycleCallbacks} установлен
     */
    public boolean isRegistered() {
        return registered;
    }

    /**
     * @return {@code true}, если текущее количество запущенных активити > 0 или активити в состоянии started
     */
    public boolean isActive() {
        // inForeground follows only the most recent start or stop callback.
        return startedCount > 0 || inForeground;
    }

    /**
     * @param intervalMillis интервал в миллисекундах
     * @return {@code true}, если с последнего сворачивания или разворачивания прошло не меньше {@code intervalMillis} миллисекунд
     */
    public boolean isIdleFor(long intervalMillis) {
        // Before any transition the interval is measured from construction. This uses wall-clock
        // time, so changing the system clock shifts the result.
        return (System.currentTimeMillis() - lastChangeTime) >= intervalMillis;
    }
}
