/*
 * Runs the core SDK under Robolectric with the launching and info servers from the stubs package.
 * startGame brings up the game's activity and initialises the SDK, and awaitBackground waits for
 * the SDK's background runner. The tests cover app details sent once a day without the unlisted
 * fields, a broadcast for each user id change, debug lines gated by debug mode, and a refused
 * launch fetch.
 */
package com.pridalio.android;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pridalio.android.launching.LaunchInfoProvider;
import com.pridalio.stubs.InfoServer;
import com.pridalio.stubs.LaunchingServer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ToastSdkTest {
    private static final String PROJECT_ID = "samvszombiealone"; // the manifest's meta-data

    /**
     * Starts the game's activity and initialises the SDK with it, as the game does. When another
     * test initialised the SDK first (with its own Application), the core is started again with
     * this activity, as initialize does.
     */
    private static Activity startGame() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        if (ToastSdk.isInitialized()) {
            ToastCore.getInstance().init(activity);
        } else {
            ToastSdk.initialize(activity);
        }
        return activity;
    }

    /** Waits until the jobs queued so far on the SDK's background thread have run. */
    private static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch job is queued behind every job already on the runner, so its countdown means
        // those have run, as long as the runner keeps queue order.
        DailyJobRunner.getInstance().execute(done::countDown);
        assertTrue(done.await(10, SECONDS));
    }

    @Test
    public void initializeSendsAppDetailsOnceADayWithoutExcludedFields() throws Exception {
        LaunchingServer.start();
        InfoServer.start();
        startGame();
        awaitBackground();
        // Launching is on: the details wait for the policies. Two calls the same day send once.
        ToastSdk.setOptionalPolicies(Collections.singletonList("APP_INFO"));
        ToastSdk.setOptionalPolicies(Collections.singletonList("APP_INFO"));
        // The details are sent asynchronously, so this polls every 20 ms for up to ten seconds
        // until the info server has received something.
        for (long end = System.currentTimeMillis() + 10000; InfoServer.received().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        awaitBackground();
        // The second wait covers jobs queued while the first latch was waiting, so a late
        // duplicate would still be counted below.
        awaitBackground();
        // Clearing the policies and waiting again must not send a second report: the count below
        // stays at one.
        ToastSdk.setOptionalPolicies(null);
        awaitBackground();
        List<JSONObject> received = InfoServer.received();
        assertEquals(1, received.size());
        JSONObject details = received.get(0);
        assertEquals(PROJECT_ID, details.getString("projectId"));
        assertEquals("REAL", details.getString("serviceZone"));
        assertEquals("Android", details.getJSONObject("APP_INFO").getString("platform"));
        // Only APP_INFO was listed in the policies, so the other two blocks must be left out.
        assertFalse(details.has("APP_DETAIL"));
        assertFalse(details.has("APP_SETTINGS"));
    }

    @Test
    public void setUserIdBroadcastsEachChange() {
        Activity activity = startGame();
        final List<String> seen = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(ToastSdk.getUserId());
            }
        };
        LocalBroadcaster.getInstance(activity).registerReceiver(receiver, new IntentFilter(ToastCore.USER_ID_CHANGED_ACTION));
        // The nanosecond suffix makes the id new for this run, so the first setUserId is a real
        // change even if an earlier test set an id.
        String userId = "user-" + System.nanoTime();
        ToastSdk.setUserId(userId);
        ToastSdk.setUserId(userId);
        // The local broadcasts are delivered through the main looper, so idling it runs the
        // receiver before it is unregistered.
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcaster.getInstance(activity).unregisterReceiver(receiver);
        assertEquals(userId, ToastSdk.getUserId());
        // One entry: the repeated id was not broadcast again, and the receiver already saw the new
        // id through getUserId.
        assertEquals(Collections.singletonList(userId), seen);
    }

    @Test
    public void debugModeLetsDebugLinesThrough() {
        ToastSdk.setDebugMode(true);
        ToastLog.d("DebugModeTest", "shown");
        ToastSdk.setDebugMode(false);
        ToastLog.d("DebugModeTest", "hidden");
        // This warning is logged with debug mode off, so warnings are not gated by the flag.
        ToastLog.w("DebugModeTest", "warning");
        assertFalse(ToastSdk.isDebugMode());
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DebugModeTest")) {
            lines.add(item.msg);
        }
        assertEquals(List.of("shown", "warning"), lines);
    }

    @Test
    public void launchInfoIsNullWhenTheServerRefuses() {
        LaunchingServer.start();
        // With the launching server up, the BETA zone and an empty third argument, fetchLaunchInfo
        // must return null rather than throw.
        assertNull(new LaunchInfoProvider(RuntimeEnvironment.getApplication(), ServiceZone.BETA, "").fetchLaunchInfo());
    }
}
