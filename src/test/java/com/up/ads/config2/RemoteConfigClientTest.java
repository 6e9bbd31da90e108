/*
 * Tests RemoteConfigClient's static calls against AdsServer: config, version and custom-config
 * fetches, the bid auction, bidding, A/B config, reachability, GDPR checks and reports, pings and
 * ranks. Every call answers through an AuctionCallback. Answer implements it so a test can block
 * up to 10 s for the answer and count how many answers came. request() searches AdsServer's
 * request log, newest first, to check what was sent. Tests that change the session user id,
 * UPAdsSdk's inited flag or the server.url property restore them afterwards.
 */
package com.up.ads.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.sm.up.decode.UpDecode;
import com.up.ads.UPAdsSdk;
import com.up.ads.config2.callback.AuctionCallback;
import com.up.ads.core.base.ReportManager;
import com.up.ads.core.constants.Charsets;
import com.up.ads.data.RanksConfig;
import com.up.ads.strings.AdsConfigKeys;
import com.torlalin.stubs.StubServer;
import com.up.stubs.AdsServer;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.controller.SessionInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigClientTest {
    static final String APP_ID = "samvszombie";
    static final String APP_KEY = "sz-2f9c41";

    /** Waits for the callback's one answer and counts every answer. */
    public static class Answer<T> implements AuctionCallback<T> {
        /**
         * A count of one: await returns after the first answer, and any later answers are only
         * counted in calls.
         */
        final CountDownLatch done = new CountDownLatch(1);
        public volatile T result;
        volatile boolean failed;
        volatile Exception error;
        /**
         * Counts both kinds of answer, so a test can pause after the first one and check the count
         * stayed at 1.
         */
        volatile int calls;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            calls++;
            done.countDown();
        }

        @Override
        public void onFailed(Exception exception) {
            failed = true;
            error = exception;
            calls++;
            done.countDown();
        }

        /**
         * Fails the test if neither method was called within 10 s. It returns this so a chain like
         * answer.await().result reads the answer.
         */
        public Answer<T> await() throws InterruptedException {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() {
        AdsServer.start();
        // Initialised with the application, not an activity. The advertising id put next is what
        // the config request must carry as gaid=gaid-1.
        UPAdsSdk.init(RuntimeEnvironment.getApplication(), APP_ID, APP_KEY);
        // as Play services would give it (the foreign flavour waits up to 2 s for it)
        ReportManager.commonParams.put(Charsets.KEY_ADVERTISING_ID, "gaid-1");
    }

    /**
     * Polls the request log every 20 ms for up to 5 s and returns the last-logged request
     * containing part. For a repeated request, such as a second auction, that is its latest form.
     * Throws AssertionError if none matches.
     */
    static String request(String part) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            List<String> requests = AdsServer.requests();
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).contains(part)) {
                    return requests.get(i);
                }
            }
        }
        throw new AssertionError("the server did not get " + part);
    }

    @Test
    public void fetchConfigSendsEncodedParamsDecodesTheAnswerAndCachesIt() throws Exception {
        // The answer is plain JSON with version and placements. The cache file holds the text as
        // received, which UpDecode must turn back into JSON with code 200.
        Answer<String> answer = new Answer<>();
        RemoteConfigClient.fetchConfig(answer);
        JSONObject config = new JSONObject(answer.await().result);
        assertEquals("7", config.getString("version"));
        assertEquals("inter_level_end", config.getJSONArray("placements").getJSONObject(0).getString("id"));
        String request = request("/ads/config/v1/samvszombie/sz-2f9c41");
        assertTrue(request, request.contains("app_id=samvszombie") && request.contains("gaid=gaid-1"));
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), AdsConfigKeys.CONFIG_CACHE_FILE);
        String cached = new String(Files.readAllBytes(cache.toPath()), "UTF-8");
        assertEquals(200, new JSONObject(UpDecode.decodeTextForString(cached, null)).getInt("code"));
    }

    @Test
    public void fetchVersionAndCustomConfigReadPlainAnswers() throws Exception {
        Answer<String> version = new Answer<>();
        RemoteConfigClient.fetchVersion(version);
        assertEquals("7", version.await().result);
        Answer<String> custom = new Answer<>();
        RemoteConfigClient.fetchCustomConfig(custom);
        assertEquals("100", new JSONObject(custom.await().result).getString("revive_cost"));
    }

    @Test
    public void anErrorCodeFromTheServerFailsEachCall() throws Exception {
        // Re-initialising with a key that AdsServer does not accept makes all three calls fail.
        // The version call is also checked to be sent as POST.
        UPAdsSdk.init(RuntimeEnvironment.getApplication(), APP_ID, "wrong-key");
        Answer<String> config = new Answer<>();
        Answer<String> version = new Answer<>();
        Answer<String> custom = new Answer<>();
        RemoteConfigClient.fetchConfig(config);
        RemoteConfigClient.fetchVersion(version);
        RemoteConfigClient.fetchCustomConfig(custom);
        assertTrue(config.await().failed && version.await().failed && custom.await().failed);
        assertTrue(request("/ads/version/v1/samvszombie/wrong-key").startsWith("POST"));
    }

    /** The Facebook auction for a bid at this price, with the analytics user id set to uid on the way. */
    static Answer<String> auction(double price, String uid) throws Exception {
        // Clears the session user id, submits a bid for placement fb_1 at price and, 100 ms later,
        // sets the id to uid, so the request has to wait for it. With uid null, the id never
        // arrives. The old id is put back in finally.
        SessionInfo session = AnalysisController.getInstance().getSessionInfo();
        String userId = session.userId;
        session.userId = null;
        try {
            Answer<String> answer = new Answer<>();
            RemoteConfigClient.submitUserInfo(RuntimeEnvironment.getApplication(),
                    "{\"d\":[{\"placement\":\"fb_1\",\"fi\":" + price + "}]}", "f", "fb_1", answer);
            Thread.sleep(100);
            session.userId = uid;
            return answer.await();
        } finally {
            session.userId = userId;
        }
    }

    @Test
    public void theAuctionIsWonAtTheFloorAndLostBelow() throws Exception {
        // A 1.0 bid wins at the floor AdsServer holds, and 0.8 loses. The request carries the user
        // id set while it waited, the ad type "f" and the placement.
        assertEquals("win", auction(1.0, "U-7").result);
        assertTrue(request("/ads/auction?uid=U-7&app=3008").contains("&adt=f&aff_info=fb_1"));
        assertEquals("loss", auction(0.8, "U-7").result);
    }

    @Test
    public void theAuctionWaitsForTheUserIdOnceThenFails() throws Exception {
        // With no user id ever set, the auction must fail. The 100 ms pause then checks that no
        // late second answer follows.
        Answer<String> answer = auction(2, null);
        assertTrue(answer.failed);
        Thread.sleep(100);
        assertEquals(1, answer.calls);
    }

    @Test
    public void fetchBiddingReturnsTheWinningBidOrFailsWithNoBids() throws Exception {
        Answer<String> won = new Answer<>();
        // Of the two bids, the answer names the one priced 3.1 over 2.5. An empty list fails with
        // the message "response data is empty".
        RemoteConfigClient.fetchBidding("interstitial",
                "[{\"network\":\"facebook\",\"price\":2.5},{\"network\":\"admob\",\"price\":3.1}]", won);
        assertEquals("admob", new JSONObject(won.await().result).getString("network"));
        Answer<String> none = new Answer<>();
        RemoteConfigClient.fetchBidding("interstitial", "[]", none);
        assertEquals("response data is empty", none.await().error.getMessage());
    }

    @Test
    public void abtConfigAnswersOnceAndReportsACallbackError() throws Exception {
        Answer<String> answer = new Answer<>();
        // The profile passed here (gender "f", age 30, tags ["casual"]) must come back as
        // user_profile JSON, with the age as the string "30".
        RemoteConfigClient.getAbtConfig(RuntimeEnvironment.getApplication(), "player-9", true, 1, "google",
                "f", 30, new String[]{"casual"}, answer);
        Answer<String> unbuilt = new Answer<>();
        RemoteConfigClient.getAbtConfig(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                throw new IllegalStateException("no " + name); // the params (the network type) cannot be built
            }
        }, "player-9", false, 0, "google", null, 0, null, unbuilt);
        // Each call answers exactly once. The pause lets any late second answer arrive before
        // calls is checked.
        JSONObject data = new JSONObject(answer.await().result).getJSONObject("data");
        assertTrue(data.getString("group").matches("[AB]"));
        assertEquals("{\"gender\":\"f\",\"age\":\"30\",\"tags\":[\"casual\"]}", data.getString("user_profile"));
        assertTrue(unbuilt.await().failed);
        Thread.sleep(100);
        assertEquals(1, answer.calls);
        assertEquals(1, unbuilt.calls);

        // When onSuccess throws, the client must call onFailed on the same callback and report the
        // message to AdsServer as an error event. The report is found by its form-encoded text,
        // with + for spaces.
        Answer<String> throwing = new Answer<String>() {
            @Override
            public void onSuccess(String result) {
                throw new IllegalStateException("game failed on the answer");
            }
        };
        RemoteConfigClient.getAbtConfig(RuntimeEnvironment.getApplication(), "player-9", false, 0, "google",
                null, 0, null, throwing);
        assertTrue(throwing.await().failed);
        String report = request("game+failed+on+the+answer");
        assertTrue(report, report.contains("event=error") && report.contains("body_length="));
    }

    @Test
    public void abtConfigBeforeInitWaitsForInitThenGivesUp() throws Exception {
        // inited is a static field reached by reflection. Setting it false makes getAbtConfig
        // behave as before init, and finally sets it back to true so later tests see an
        // initialised SDK.
        Field inited = UPAdsSdk.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(null, false);
        try {
            Answer<String> waited = new Answer<>();
            RemoteConfigClient.getAbtConfig(RuntimeEnvironment.getApplication(), "p", false, 0, "", null, 0, null, waited);
            poll(() -> daemon() == Thread.State.TIMED_WAITING); // the daemon thread waits for init
            Answer<String> meanwhile = new Answer<>();
            RemoteConfigClient.getAbtConfig(RuntimeEnvironment.getApplication(), "p", false, 0, "", null, 0, null, meanwhile);
            assertTrue(meanwhile.await().failed); // one call waits for init at a time
            UPAdsSdk.init(RuntimeEnvironment.getApplication(), APP_ID, APP_KEY);
            assertFalse(waited.await().failed);
            poll(() -> daemon() == Thread.State.TERMINATED); // a call while the daemon thread still runs fails

            // Second phase: with init never coming, the call must wait at least 3000 ms before
            // failing.
            inited.set(null, false);
            Answer<String> notInited = new Answer<>();
            long start = System.currentTimeMillis();
            RemoteConfigClient.getAbtConfig(RuntimeEnvironment.getApplication(), "p", false, 0, "", null, 0, null, notInited);
            assertTrue(notInited.await().failed);
            assertTrue(System.currentTimeMillis() - start >= 3000);
        } finally {
            inited.set(null, true);
        }
    }

    /** The state of the ABConfig daemon thread (TERMINATED when none runs). */
    private static Thread.State daemon() {
        // Matches by name prefix and returns the first match. getAllStackTraces lists only live
        // threads, so a finished thread falls through to TERMINATED.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("ABConfig-Get")) {
                return thread.getState();
            }
        }
        return Thread.State.TERMINATED;
    }

    private static void poll(BooleanSupplier done) throws InterruptedException {
        // Checks done before the first sleep, then every 20 ms, and fails with "timed out" after 5
        // s.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void checkServersReachableAnswersTrueOrFailsWhenNoneAnswers() throws Exception {
        Answer<Boolean> reachable = new Answer<>();
        RemoteConfigClient.checkServersReachable(reachable);
        assertTrue(reachable.await().result);
        int port;
        // ServerSocket(0) takes a free port. The URL below puts that port on AdsServer's host, so
        // the host resolves but nothing accepts.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort(); // closed again: no one listens there
        }
        String nobody = "http://" + URI.create(StubServer.baseUrl()).getHost() + ":" + port;
        assertTrue(withServerUrl(nobody, RemoteConfigClient::checkServersReachable).failed);
    }

    /** The answer of the call while the setting server.url is serverUrl. */
    private static <T> Answer<T> withServerUrl(String serverUrl, Consumer<AuctionCallback<T>> call) throws Exception {
        // The call is made while the property holds serverUrl. The earlier value is restored
        // afterwards, or the property is cleared if it was unset, so other tests keep their
        // server.
        String url = System.getProperty("server.url");
        System.setProperty("server.url", serverUrl);
        try {
            Answer<T> answer = new Answer<>();
            call.accept(answer);
            return answer.await();
        } finally {
            if (url == null) {
                System.clearProperty("server.url");
            } else {
                System.setProperty("server.url", url);
            }
        }
    }

    @Test
    public void checkGdprIpAnswersByCountry() throws Exception {
        // With the default qualifiers the check answers "0". After switching to the de-rDE
        // qualifiers, the same call answers "1".
        Answer<String> us = new Answer<>();
        RemoteConfigClient.checkGdprIp(us);
        assertEquals("0", us.await().result);
        RuntimeEnvironment.setQualifiers("de-rDE");
        Answer<String> germany = new Answer<>();
        RemoteConfigClient.checkGdprIp(germany);
        assertEquals("1", germany.await().result);
    }

    @Test
    public void gdprStatusAndPingsReachTheServer() throws Exception {
        // reportGdprStatus sends the status as a query parameter along with the app key. pingUrl
        // must issue a GET to exactly the URL given.
        RemoteConfigClient.reportGdprStatus(1);
        assertTrue(request("/ads/gdpr/v1/samvszombie/sz-2f9c41?gdpr_status=1").contains("app_key=sz-2f9c41"));
        RemoteConfigClient.pingUrl(System.getProperty("server.url", "http://127.0.0.1:8480") + "/ads/ping?impression=42");
        assertTrue(request("/ads/ping?impression=42").startsWith("GET"));
    }

    @Test
    public void fetchRanksReadsPrimaryAndSecondary() throws Exception {
        // primary and secondary arrive as comma-separated strings. Pointing server.url at the ping
        // path gives the ranks request a non-JSON answer, which must fail the call.
        Answer<RanksConfig> answer = new Answer<>();
        RemoteConfigClient.fetchRanks(answer);
        RanksConfig ranks = answer.await().result;
        assertEquals("admob,facebook,applovin", ranks.primary);
        assertEquals("unity,vungle", ranks.secondary);
        // the ping's plain "ok" answers the ranks request: not JSON
        assertTrue(withServerUrl(StubServer.baseUrl() + "/ads/ping?to=", RemoteConfigClient::fetchRanks).failed);
    }
}
