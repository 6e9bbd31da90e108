/*
 * Exposes the lifecycle2 tracker to the session package unchanged, adding only an activity-name
 * setter that stores nothing.
 */
package com.zaltavik.analysis.lifecycle.session;

import com.zaltavik.analysis.lifecycle2.LifecycleTracker;

/**
 * The activity-callback engine of lifecycle2 under the name the lifecycle host uses. The host
 * tells it the name of the activity it was started from; nothing reads that name.
 */
public class ActivityLifecycleHandler extends LifecycleTracker {

    public ActivityLifecycleHandler(LifecycleListener listener) {
        super(listener);
    }

    public void setActivityName(String activityName) {
    }
}
