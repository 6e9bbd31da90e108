/*
 * Checks the analytics SDK's Unity entry points against stub login, report and analytics servers.
 * It covers each login kind, purchase reports with and without extras or a server, the install
 * report, a record's JSON round trip, and the lifecycle records written as activities start and
 * stop. The stub servers and a fresh resumed activity are set up before every test, and the
 * servers collect what arrives either as maps of form fields or as raw lines. Tests poll those
 * collections with the shared await until the expected entry appears. Two tests swap a static
 * singleton out by reflection and always put it back in finally.
 */
package com.zaltavik.unity;

import static com.zaltavik.unity.UPTraceProxyTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calsario.referrer.ReferrerUtil;
import com.unity3d.player.UnityPlayerActivity;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.lifecycle.LifecycleController;
import com.zaltavik.analysis.lifecycle.record.DeviceRecord;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.utils.prefs.SharedPrefsHelper;
import com.zaltavik.report.ReportManager;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.stubs.AnalyticsServer;
import com.zaltavik.stubs.LoginServer;
import com.zaltavik.stubs.ReportServer;
import com.zaltavik.zflog.ZFLogReport;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logins, purchase reports, the install report and lifecycle analytics, as Unity starts them. The
 * SDK is a process-wide singleton: UPTraceProxyTest.initOnce initialises it.
 */
@RunWith(RobolectricTestRunner.class)
public class UPTraceProxyServicesTest {
    private ActivityController<UnityPlayerActivity> activity;

    @Before
    public void init() throws Exception {
        AnalyticsServer.start();
        LoginServer.start();
        ReportServer.start();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Initialisation follows server start-up, so anything the SDK uploads during a first init
        // has a server to reach.
        UPTraceProxyTest.initOnce();
    }

    /** Robolectric drops the handlers' pending messages after a test: end with the uploads done. */
    @After
    public void drain() throws Exception {
        new UPTraceProxyTest().drain();
    }

    /**
     * Keeps the entries whose field equals the value exactly; an entry without the key never
     * matches, because value.equals(null) is false.
     */
    private static List<Map<String, String>> received(List<Map<String, String>> all, String key, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> one : all) {
            if (value.equals(one.get(key))) {
                found.add(one);
            }
        }
        return found;
    }

    private static Map<String, String> awaitOne(List<Map<String, String>> all, String key, String value) throws Exception {
        // Waits until at least one matching entry arrives and then demands exactly one, so a
        // duplicate upload fails the test.
        await(() -> !received(all, key, value).isEmpty());
        assertEquals(1, received(all, key, value).size());
        return received(all, key, value).get(0);
    }

    /** The lines holding the text; each must be one whole lifecycle record (not glued to the next row). */
    private static int count(String text) throws JSONException {
        int found = 0;
        for (String line : AnalyticsServer.lines()) {
            if (line.contains(text)) {
                // Re-serialising the parsed line must reproduce it exactly. A line that carries
                // anything beyond a single object, such as the start of the next record, fails
                // this check.
                assertEquals(new JSONObject(line).toString(), line);
                found++;
            }
        }
        return found;
    }

    @Test
    public void eachLoginKindReachesTheSignInServerWithTheUserId() throws Exception {
        // The four logins are sent back to back, and each is then found by its player id, whatever
        // order they arrive in.
        UPTraceProxy.guestLogin("guest-1");
        UPTraceProxy.facebookLogin("fb-1", "open-1", "fb-token");
        UPTraceProxy.portalLogin("portal-1", "portal-id");
        UPTraceProxy.twitterLogin("tw-1", "42", "sam", "tw-token");
        List<Map<String, String>> all = LoginServer.received();
        Map<String, String> guest = awaitOne(all, SettingsValidator.KEY_PLAYER_ID, "guest-1");
        assertEquals(SettingsValidator.LOGIN_TYPE_GUEST, guest.get(SettingsValidator.KEY_LOGIN_TYPE));
        // A guest login sends an empty token.
        assertEquals("", guest.get(SettingsValidator.KEY_LOGIN_TOKEN));
        assertEquals(ALYAnalysis.getUserId(), guest.get(SettingsValidator.KEY_USER_ID));
        assertEquals("com.torlalin.SamVsZombieAlone", guest.get(SettingsValidator.KEY_PACKAGE_NAME));
        Map<String, String> facebook = awaitOne(all, SettingsValidator.KEY_PLAYER_ID, "fb-1");
        assertEquals(SettingsValidator.LOGIN_TYPE_FACEBOOK, facebook.get(SettingsValidator.KEY_LOGIN_TYPE));
        assertEquals("fb-token", facebook.get(SettingsValidator.KEY_LOGIN_TOKEN));
        Map<String, String> portal = awaitOne(all, SettingsValidator.KEY_PLAYER_ID, "portal-1");
        assertEquals(SettingsValidator.LOGIN_TYPE_PORTAL, portal.get(SettingsValidator.KEY_LOGIN_TYPE));
        assertEquals("portal-id", portal.get(SettingsValidator.KEY_LOGIN_TOKEN));
        Map<String, String> twitter = awaitOne(all, SettingsValidator.KEY_PLAYER_ID, "tw-1");
        // The account login packs the id, user name and token into a JSON string in the token
        // field, with the id stored as a number.
        assertEquals(SettingsValidator.LOGIN_TYPE_ACCOUNT, twitter.get(SettingsValidator.KEY_LOGIN_TYPE));
        JSONObject account = new JSONObject(twitter.get(SettingsValidator.KEY_LOGIN_TOKEN));
        assertEquals(42, account.getLong(SettingsValidator.KEY_TWITTER_ID));
        assertEquals("sam", account.getString(SettingsValidator.KEY_TWITTER_USER_NAME));
        assertEquals("tw-token", account.getString(SettingsValidator.KEY_TWITTER_AUTH_TOKEN));
    }

    @Test
    public void refusedLoginIsRetriedFiveTimes() throws Exception {
        UPTraceProxy.portalLogin("refused-1", "");
        await(() -> received(LoginServer.received(), SettingsValidator.KEY_PLAYER_ID, "refused-1").size() >= 6);
        // One first attempt plus five retries makes six requests with this player id.
        assertEquals(6, received(LoginServer.received(), SettingsValidator.KEY_PLAYER_ID, "refused-1").size());
    }

    @Test
    public void purchaseReportsReachTheReportServerWithIdsExtrasAndServer() throws Exception {
        // A copy-on-write list lets the test join the list while the listener appends to it
        // without the iteration throwing.
        List<String> heard = new CopyOnWriteArrayList<>();
        ReportManager.getInstance().setReportListener((type, message) -> heard.add(type + " " + message));
        // The extras are sent as an array of k/v pairs and are expected at the server flattened
        // into one object, {"level":"7"}.
        String extras = "{\"array\":[{\"k\":\"level\",\"v\":\"7\"}]}";
        UPTraceProxy.logReport("acc-1", "{\"orderId\":\"GPA.1\"}", "sig-1");
        UPTraceProxy.logReportWithExtraJson("acc-2", "{\"orderId\":\"GPA.2\"}", "sig-2", extras);
        UPTraceProxy.logReportWithServer("acc-3", "server-3", "{\"orderId\":\"GPA.3\"}", "sig-3");
        UPTraceProxy.logReportWithServerAndExtraJson("acc-4", "server-4", "{\"orderId\":\"GPA.4\"}", "sig-4", extras);
        List<Map<String, String>> all = ReportServer.reports();
        Map<String, String> plain = awaitOne(all, SettingsValidator.REPORT_SIGNATURE, "sig-1");
        assertEquals("{\"orderId\":\"GPA.1\"}", plain.get(SettingsValidator.REPORT_ORIGINAL));
        assertEquals("acc-1", plain.get(SettingsValidator.REPORT_PROPERTY));
        // Both the account id and the user id carry the analytics user id; the account argument
        // passed in is sent as the property field.
        assertEquals(ALYAnalysis.getUserId(), plain.get(SettingsValidator.REPORT_ACCOUNT_ID));
        assertEquals(ALYAnalysis.getUserId(), plain.get(SettingsValidator.REPORT_USER_ID));
        assertEquals("10001", plain.get(SettingsValidator.REPORT_APP_ID));
        assertEquals("apk_site", plain.get(SettingsValidator.REPORT_PROMOTION_ID));
        assertEquals("launch_week", plain.get(SettingsValidator.REPORT_SUBC_ID));
        // A report sent without extras leaves the extras key out entirely rather than sending it
        // empty.
        assertFalse(plain.containsKey(SettingsValidator.REPORT_EXTRAS));
        assertFalse(plain.get(SettingsValidator.REPORT_UUID).isEmpty());
        Map<String, String> withExtras = awaitOne(all, SettingsValidator.REPORT_SIGNATURE, "sig-2");
        assertEquals("{\"level\":\"7\"}", withExtras.get(SettingsValidator.REPORT_EXTRAS));
        // Two reports carry the same uuid, so the uuid is not made anew for each report.
        assertEquals(plain.get(SettingsValidator.REPORT_UUID), withExtras.get(SettingsValidator.REPORT_UUID));
        Map<String, String> withServer = awaitOne(all, SettingsValidator.REPORT_SIGNATURE, "sig-3");
        // The server argument is sent as the item value.
        assertEquals("server-3", withServer.get(SettingsValidator.REPORT_ITEM_VALUE));
        assertFalse(withServer.containsKey(SettingsValidator.REPORT_EXTRAS));
        Map<String, String> both = awaitOne(all, SettingsValidator.REPORT_SIGNATURE, "sig-4");
        assertEquals("server-4", both.get(SettingsValidator.REPORT_ITEM_VALUE));
        assertEquals("{\"level\":\"7\"}", both.get(SettingsValidator.REPORT_EXTRAS));
        // GPA.4 is the last report sent, so once the listener has seen it the result line can be
        // checked.
        await(() -> String.join("\n", heard).contains("GPA.4"));
        assertTrue(String.join("\n", heard).contains(SettingsValidator.REPORT_TYPE_RESULT + " result: {\"received\":"));
        ReportManager.getInstance().setReportListener(null);
    }

    @Test
    public void refusedPurchaseReportIsRetriedWhileItFails() throws Exception {
        UPTraceProxy.logReport("acc-unsigned", "{\"orderId\":\"GPA.5\"}", "");
        await(() -> received(ReportServer.reports(), SettingsValidator.REPORT_PROPERTY, "acc-unsigned").size() >= 5);
        // An unsigned report is refused, and five requests in all are expected for this account.
        assertEquals(5, received(ReportServer.reports(), SettingsValidator.REPORT_PROPERTY, "acc-unsigned").size());
    }

    @Test
    public void purchaseReportBeforeInitIsRefused() throws Exception {
        // With a null first argument the static report call returns false.
        assertFalse(ZFLogReport.logReport(null, "acc", "{}", "sig"));
        drain(); // no upload runs while the controller is swapped out
        // The controller's static instance is read by reflection and set to null to stand for an
        // SDK that was never initialised. It is put back in finally so that later tests keep the
        // initialised controller.
        Field instance = AnalysisController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object initialised = instance.get(null);
        instance.set(null, null);
        try {
            // Without a controller, both Unity entry points throw IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> UPTraceProxy.logReport("acc", "{}", "sig"));
            assertThrows(IllegalArgumentException.class, () -> UPTraceProxy.logReportWithServer("acc", "s", "{}", "sig"));
        } finally {
            instance.set(null, initialised);
        }
    }

    @Test
    public void installReportIsSentOnceWithThePromotionConfig() throws Exception {
        // Sent at init when its server was up; when not (another test class ran first), it goes now.
        ReferrerUtil.sendInstallRequest();
        // The stored flag "1" marks the install report as sent, and it is awaited together with
        // the server's receipt.
        await(() -> !ReportServer.installs().isEmpty() && "1".equals(SharedPrefsHelper.getString(SettingsValidator.KEY_SEND_INSTALL_FLAG)));
        assertTrue(ReferrerUtil.isApkPromotion());
        ReferrerUtil.sendInstallRequest();
        // A second call after the flag is set sends nothing more, so exactly one install reaches
        // the server.
        assertEquals(1, ReportServer.installs().size());
        Map<String, String> install = ReportServer.installs().get(0);
        assertEquals("com.torlalin.SamVsZombieAlone", install.get(SettingsValidator.KEY_PACKAGE_NAME));
        assertFalse(install.get(SettingsValidator.KEY_USER_ID).isEmpty());
        assertEquals("apk_site", install.get(SettingsValidator.REPORT_PROMOTION_ID));
        assertEquals("launch_week", install.get(SettingsValidator.REPORT_SUBC_ID));
        // With no referrer, the field arrives as the literal "unknow".
        assertEquals("unknow", install.get(SettingsValidator.KEY_REFERRER));
    }

    @Test
    public void deviceRecordKeepsItsTimestampThroughJson() {
        // Only the timestamp is checked across toJsonString and fromJson.
        DeviceRecord record = new DeviceRecord();
        record.setTimestamp(1234L);
        DeviceRecord restored = new DeviceRecord();
        restored.fromJson(record.toJsonString());
        assertEquals(1234L, restored.getTimestamp());
    }

    @Test
    public void lifecycleRecordsAreWrittenOnActivityStartAndStop() throws Exception {
        // The static tracker is cleared so that initWithZone creates and registers a fresh one,
        // and the old tracker is restored in finally.
        Field tracker = LifecycleController.class.getDeclaredField("tracker");
        tracker.setAccessible(true);
        Object old = tracker.get(null);
        tracker.set(null, null);
        try {
            // The stored throttle time is zeroed before init so that this init writes its own
            // session record.
            SharedPrefsHelper.putLong(SettingsValidator.PREF_SESSION_THROTTLE_TIME, 0);
            // The counts are taken first because records from earlier tests stay on the stub
            // server; the checks below look only for increases.
            int launches = count("\"type\":\"session\"");
            int resumes = count("\"type\":\"resume\"");
            int ends = count("\"type\":\"foreground_end\"");
            ALYAnalysis.initWithZone(activity.get(), "10001", "googleplay", 0);
            // "registered" is read from the tracker's class, found through the static field's
            // declared type.
            Field registered = tracker.getType().getDeclaredField("registered");
            registered.setAccessible(true);
            await(() -> count("\"type\":\"session\"") > launches && registered.getBoolean(tracker.get(null)));
            // A second activity is started, and both activities are then stopped, this one first;
            // the foreground end is awaited only after the last stop.
            ActivityController<UnityPlayerActivity> second = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            second.pause().stop();
            activity.pause().stop();
            await(() -> count("\"type\":\"foreground_end\"") > ends);
            assertTrue(count("\"type\":\"resume\"") > resumes);
            assertTrue(count("\"type\":\"foreground_end\"") > ends);
            await(() -> count("\"launch_time\"") > 0);
            // Across every line on the server, exactly one record carries launch_time.
            assertEquals(1, count("\"launch_time\""));
        } finally {
            tracker.set(null, old);
        }
    }
}
