package com.zaltavik.analysis.lifecycle.session;

import com.zaltavik.analysis.lifecycle2.LifecycleTracker;

/**
 * The activity-callback engine of lifecycle2 under the name the lifecycle host uses; it also keeps
 * the name of the activity the host was started from.
 */
public class ActivityLifecycleHandler extends LifecycleTracker {

    private String activityName;

    public ActivityLifecycleHandler(LifecycleListener listener) {
        super(listener);
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
