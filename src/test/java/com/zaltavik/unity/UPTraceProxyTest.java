package com.zaltavik.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.db.queue.CursorReader;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.store.queue.UploadQueue;
import com.zaltavik.analysis.utils.prefs.SharedPrefsHelper;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.stubs.AnalyticsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The analytics jobs as Unity calls them. The SDK is a process-wide singleton: {@link #initOnce}
 * initialises it for this class and the services test, every test ends with the uploads drained.
 */
@RunWith(RobolectricTestRunner.class)
public class UPTraceProxyTest {
    private static boolean initialised;
    private UnityPlayerActivity activity;

    @Before
    public void init() throws Exception {
        AnalyticsServer.start();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        initOnce();
    }

    /** The first setup of either class logs one event before init (the replay's check), then inits. */
    static void initOnce() throws Exception {
        if (!initialised) {
            initialised = true;
            UPTraceProxy.logKey("before_init");
            UPTraceProxy.initTrace("GameManager", "OnAnalytics", "10001", "googleplay", 0);
        }
        await(() -> ALYAnalysis.getUserId() != null && !AnalysisController.getInstance().isEventEnabled("tutorial_skip"));
    }

    @After
    public void drain() throws Exception {
        await(() -> rows("sendState='2'") == 0);
        await(() -> false, 10);
    }

    /** Polls, letting the SDK's handler threads run (their delays follow Robolectric's clock). */
    static void await(Callable<Boolean> done, int... steps) throws Exception {
        for (int i = 0; i < (steps.length > 0 ? steps[0] : 400) && !done.call(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static SQLiteDatabase db() {
        Context context = AnalysisController.getInstance().getContext();
        return SQLiteDatabase.openDatabase(context.getDatabasePath("analysis_10001.db").getPath(), null, 0);
    }

    static int rows(String where, String... args) {
        try (SQLiteDatabase db = db(); Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM events WHERE " + where, args)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Logs through the proxy, then a marker key: once the marker is uploaded, so is all before it. */
    static void logThenMarker(Runnable log, String marker) throws Exception {
        log.run();
        UPTraceProxy.logKey(marker);
        await(() -> AnalyticsServer.keys().contains(marker));
        assertTrue(AnalyticsServer.keys().contains(marker));
    }

    @Test
    public void initTraceFetchesUserIdAndConfigAndReplaysEarlyEvents() throws Exception {
        assertTrue(UPTraceProxy.getUserId().startsWith("U"));
        Map<String, String> asked = AnalyticsServer.userIdRequests().get(0);
        assertEquals("10001", asked.get("app_id"));
        assertEquals("googleplay", asked.get("channel_id"));
        assertEquals(UPTraceProxy.getOpenId(), asked.get(SettingsValidator.OPEN_ID));
        assertFalse(AnalysisController.getInstance().isEventEnabled("tutorial_skip")); // the config arrived
        logThenMarker(() -> {}, "after_init");
        assertTrue(AnalyticsServer.keys().contains("before_init"));
        assertTrue(AnalyticsServer.keys().contains(com.zaltavik.analysis.common.Constants.SESSION_TICK_KEY));
    }

    @Test
    public void currentActivityIsTheResumedOne() {
        assertSame(activity, ActivityTracker.getCurrentActivity());
    }

    @Test
    public void keyOnlyEventIsUploadedAndItsRowDeleted() throws Exception {
        logThenMarker(() -> {}, "level_up");
        String line = AnalyticsServer.lines().get(AnalyticsServer.keys().indexOf("level_up"));
        String[] fields = line.split("\u0001", -1);
        assertEquals(7, fields.length);
        assertEquals("3", fields[1]);
        await(() -> rows("key=?", "level_up") == 0);
        assertEquals(0, rows("key=?", "level_up"));
    }

    @Test
    public void failedUploadIsKeptAndRetriedAfterTwentySeconds() throws Exception {
        AnalyticsServer.failNextUploads("kept_on_failure", 4);
        UPTraceProxy.logKey("kept_on_failure");
        await(() -> rows("key=? AND sendState='1' AND failtime>0", "kept_on_failure") == 1);
        assertEquals(1, rows("key=? AND sendState='1' AND failtime>0", "kept_on_failure"));
        assertFalse(AnalyticsServer.keys().contains("kept_on_failure"));
        logThenMarker(() -> {}, "while_failed_wait");
        assertFalse(AnalyticsServer.keys().contains("kept_on_failure"));
        try (SQLiteDatabase db = db()) {
            db.execSQL("UPDATE events SET failtime=failtime-21000 WHERE key=?", new Object[] {"kept_on_failure"});
        }
        logThenMarker(() -> {}, "after_failed_wait");
        await(() -> AnalyticsServer.keys().contains("kept_on_failure"));
        assertTrue(AnalyticsServer.keys().contains("kept_on_failure"));
    }

    @Test
    public void uploadQueueWithoutCallbackGoesOnAfterAFailedBatch() throws Exception {
        UploadQueue queue = new UploadQueue();
        AnalyticsServer.failNextUploads("queue_refused", 4);
        queue.addEvents(List.of(Map.of(SettingsValidator.COLUMN_ID, 1, SettingsValidator.COLUMN_VALUE, "{\"type\":\"queue_refused\"}")));
        await(() -> queue.pendingCountLocked() == 0);
        queue.addEvents(List.of(Map.of(SettingsValidator.COLUMN_ID, 2, SettingsValidator.COLUMN_VALUE, "{\"type\":\"queue_sent\"}")));
        await(() -> AnalyticsServer.lines().contains("{\"type\":\"queue_sent\"}"));
        assertTrue(AnalyticsServer.lines().contains("{\"type\":\"queue_sent\"}"));
    }

    @Test
    public void cursorReaderHasNoNextOnceClosed() {
        try (SQLiteDatabase db = db()) {
            CursorReader reader = new CursorReader();
            reader.setCursor(db.rawQuery("SELECT COUNT(*) FROM events", null));
            assertTrue(reader.hasNext());
            reader.closeCursor();
            assertFalse(reader.hasNext());
        }
    }

    @Test
    public void refusedEventsAreNotStored() throws Exception {
        String tooLong = new String(new char[129]).replace('\0', 'k');
        logThenMarker(() -> {
            UPTraceProxy.logKey("tutorial_skip");
            UPTraceProxy.logKey("");
            UPTraceProxy.logKey("tab\tkey");
            UPTraceProxy.logKey("caf\u00e9");
            UPTraceProxy.logKey(tooLong);
        }, "after_refused");
        for (String key : new String[] {"tutorial_skip", "", "tab\tkey", "caf\u00e9", tooLong}) {
            assertFalse(key, AnalyticsServer.keys().contains(key));
        }
        assertEquals(0, rows("key IN ('tutorial_skip','','caf\u00e9')"));
    }

    @Test
    public void valuedEventsAreDroppedBecauseTheirValueCannotBeEncoded() throws Exception {
        logThenMarker(() -> {
            UPTraceProxy.logString("valued_string", "gold");
            UPTraceProxy.logMap("valued_map", "{\"array\":[{\"k\":\"level\",\"v\":\"3\"}]}");
            UPTraceProxy.countKey("valued_count");
        }, "after_valued");
        assertFalse(AnalyticsServer.keys().contains("valued_string"));
        assertFalse(AnalyticsServer.keys().contains("valued_map"));
        assertFalse(AnalyticsServer.keys().contains("valued_count"));
        assertEquals(0, rows("key LIKE 'valued_%'"));
    }

    @Test
    public void extrasAreKeptUntilClearedAndEventsStillGoThrough() throws Exception {
        ALYAnalysis.setExtra(Map.of("server", "s1"));
        logThenMarker(() -> ALYAnalysis.log("with_extra"), "after_extra");
        String line = AnalyticsServer.lines().get(AnalyticsServer.keys().indexOf("with_extra"));
        assertEquals("", line.split("\u0001", -1)[5]); // the tag's encoding key is hidden
        assertEquals(Map.of("server", "s1"), ALYAnalysis.getExtraMap());
        ALYAnalysis.clearExtra();
        assertTrue(ALYAnalysis.getExtraMap().isEmpty());
    }

    @Test
    public void newCustomerIdFetchesNewUserIdForListeners() throws Exception {
        String first = UPTraceProxy.getUserId();
        AtomicReference<String> heard = new AtomicReference<>();
        GetUerIdListener listener = heard::set;
        ALYAnalysis.registGetUserIdListener(listener);
        assertEquals(first, heard.get());
        String customer = "player-" + System.nanoTime();
        UPTraceProxy.setCustomerId(customer);
        assertEquals(customer, UPTraceProxy.getCustomerId());
        await(() -> !first.equals(heard.get()));
        assertNotEquals(first, heard.get());
        assertEquals(heard.get(), UPTraceProxy.getUserId());
        assertEquals(customer, SharedPrefsHelper.getString(SettingsValidator.KEY_CUSTOMER_ID));
        ALYAnalysis.unregistGetUserIdListener(listener);
    }

    @Test
    public void privacyOptOutHidesDeviceIdsFromNowOn() throws Exception {
        Context context = AnalysisController.getInstance().getContext();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        SharedPrefsHelper.putString(SettingsValidator.KEY_GAID, "gaid-1");
        assertEquals("android-1", ALYAnalysis.getAid(context));
        assertEquals("gaid-1", ALYAnalysis.getDid(context));
        UPTraceProxy.disableAccessPrivacyInformation();
        assertEquals("", ALYAnalysis.getAid(context));
        assertEquals("", ALYAnalysis.getDid(context));
        assertEquals(1, SharedPrefsHelper.getInt(SettingsValidator.KEY_DISABLE_PRIVACY));
        int asked = AnalyticsServer.userIdRequests().size();
        UPTraceProxy.setCustomerId("private-" + System.nanoTime());
        await(() -> AnalyticsServer.userIdRequests().size() > asked);
        assertEquals("", AnalyticsServer.userIdRequests().get(asked).get(SettingsValidator.DEVICE_ID));
    }

    @Test
    public void convertJsonToMapKeepsNonEmptyPairsLastWins() {
        assertEquals(Map.of("a", "2"), UPTraceProxy.convertJsonToMap(
                "{\"array\":[{\"k\":\"a\",\"v\":\"1\"},{\"k\":\"b\",\"v\":\"\"},{\"k\":\"\",\"v\":\"x\"},{\"k\":\"a\",\"v\":\"2\"}]}"));
        assertNull(UPTraceProxy.convertJsonToMap(""));
        assertNull(UPTraceProxy.convertJsonToMap("{\"array\":[]}"));
        assertNull(UPTraceProxy.convertJsonToMap("{\"other\":[{\"k\":\"a\",\"v\":\"1\"}]}"));
        assertNull(UPTraceProxy.convertJsonToMap("{\"array\":[{\"k\":\"a\",\"v\":\"1\"},5]}"));
        assertNull(UPTraceProxy.convertJsonToMap("not json"));
    }
}
