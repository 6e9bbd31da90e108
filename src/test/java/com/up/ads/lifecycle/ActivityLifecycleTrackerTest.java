/*
 * Checks the activity lifecycle tracker under Robolectric as a real activity is driven through its
 * callbacks. The first test registers before the activity starts and follows it to the foreground
 * and back, including the idle-time check. The second registers after the activity is already
 * resumed, so the tracker can count it only through a delayed check that runs on the main looper.
 */
package com.up.ads.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {
    @Test
    public void tracksForegroundAndBackground() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        tracker.register(game.get());
        // Registering the same activity a second time is expected to leave the registered, active
        // and background states below unchanged.
        tracker.register(game.get());
        assertTrue(tracker.isRegistered());
        game.start().resume();
        assertTrue(tracker.isActive());
        // Right after resume the activity counts as idle for at least 0 ms but not yet for 60000
        // ms.
        assertTrue(tracker.isIdleFor(0));
        assertFalse(tracker.isIdleFor(60000));
        game.pause().stop();
        assertTrue(tracker.isBackgrounded());
        assertFalse(tracker.isActive());
    }

    @Test
    public void countsAnActivityStartedBeforeRegistration() throws Exception {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        tracker.register(game.get());
        // The activity was resumed before registration, so it is not active yet; the loop below
        // runs the main looper every 20 ms for up to 3 s until the delayed check counts it.
        assertFalse(tracker.isActive());
        // the idle check, 500 ms after registration, assumes the activity started
        for (long end = System.currentTimeMillis() + 3000; !tracker.isActive() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tracker.isActive());
        game.pause().stop();
        assertTrue(tracker.isBackgrounded());
    }
}
