/*
 * Keeps one process-wide LifecycleTracker, created by the first initialize call under a class
 * lock, and forwards activity start and stop to it; both forwards do nothing before initialize.
 */
package com.zaltavik.analysis.lifecycle;

import android.content.Context;

public class LifecycleController {

    private static LifecycleTracker tracker;

    public static void initialize(Context context) {
        synchronized (LifecycleController.class) {
            if (tracker == null) {
                tracker = new LifecycleTracker(context);
            }
        }
    }

    public void onActivityStop() {
        if (tracker != null) {
            tracker.notifyStopped();
        }
    }

    public void onActivityStart() {
        if (tracker != null) {
            tracker.notifyStarted();
        }
    }
}
