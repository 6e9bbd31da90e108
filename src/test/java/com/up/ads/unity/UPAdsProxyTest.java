/*
 * Drives the ad SDK's Unity bridge the way game scripts call it and checks the messages it sends
 * back to Unity. Standard output is wrapped so that each printed line starting with
 * "UnitySendMessage " is captured into a shared list. Tests poll that list while pumping the main
 * looper, its simulated clock and real time, so that the SDK's worker threads can also finish.
 * Stub ad, icon and network servers answer the SDK, and each test starts from a fresh resumed
 * activity, a freshly initialised SDK and window focus. Tests show and close whatever they load,
 * so that no ready ad is left over for the next test.
 */
package com.up.ads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.reward.ChartboostRewardAdapter;
import com.up.ads.adapter.reward.MaioRewardVideoAdapter;
import com.up.ads.config.AdsConfigManager;
import com.up.stubs.AdNetworkStubs;
import com.up.stubs.AdsServer;
import com.up.stubs.IconAdServer;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.controller.SessionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ad jobs as the game's scripts call them, through UPAdsProxy, read at UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class UPAdsProxyTest {
    private static final String INTER = "inter_level_end";
    /**
     * Captured message lines with the prefix removed. The writer fills the list on whatever thread
     * prints, and both the writer and sent() lock on the list itself.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * The real stdout, kept so captured output is still echoed and can be restored after each
     * test.
     */
    private final PrintStream out = System.out;
    private ActivityController<UnityPlayerActivity> controller;

    @Before
    public void setUp() {
        // The replacement stream echoes every byte to the real stdout and assembles lines one char
        // per byte. Autoflush is on, so println output reaches write() at once.
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(int b) {
                out.write(b);
                // Every line is cleared at its newline, whether it was kept or not, so the next
                // line always starts empty.
                if (b != '\n') {
                    line.append((char) b);
                } else if (line.indexOf("UnitySendMessage ") == 0) {
                    synchronized (sent) {
                        sent.add(line.substring(17));
                    }
                    line.setLength(0);
                } else {
                    line.setLength(0);
                }
            }
        }, true));
        // setup() takes the activity through create, start and resume, so the SDK is initialised
        // with a foreground activity.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UPAdsSdk.init(controller.get(), "samvszombie", "sz-2f9c41");
        AdsServer.start();
        IconAdServer.start();
        // This static flag is reset before every test because one test sets it to make the next
        // network load fail.
        AdNetworkStubs.failNextLoad = false;
        // Focus is granted up front because messages are held while focus is lost, as the last
        // test shows.
        UPAdsProxy.onWindowFocusChanged(true);
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    /**
     * Copies the list under the lock so callers can iterate over it while the writer keeps
     * appending.
     */
    private List<String> sent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    /** Lets the game run (main looper and its clock, the SDK's worker threads) until messages starting so have come, 5 s at most. */
    private void await(String... messages) throws InterruptedException {
        // Each pass calls run(20), which is 20 ms of looper time and about 10 ms of real time.
        // Passes repeat until every prefix has arrived or 5 s of wall time have passed, and the
        // assertion then names what is missing.
        for (long end = System.currentTimeMillis() + 5000; !came(messages) && System.currentTimeMillis() < end; ) {
            run(20);
        }
        assertTrue(sent() + " lacks " + Arrays.asList(messages), came(messages));
    }

    private boolean came(String... messages) {
        // Each expected message need only be a prefix of some captured line, in any order; where
        // order matters, a test compares exact lists instead.
        return Arrays.stream(messages).allMatch(m -> sent().stream().anyMatch(line -> line.startsWith(m)));
    }

    private static void run(long millis) throws InterruptedException {
        new Handler(Looper.getMainLooper()).post(() -> { }); // a live looper's traffic, after which idle handlers run
        // idleFor advances the looper's simulated clock by the whole span, so delayed posts fall
        // due. The real sleep of half that span gives background threads time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis / 2);
    }

    /** Shows the loaded interstitial and waits for its close, so that no loaded ad is left for other tests. */
    private void showAndClose() throws InterruptedException {
        UPAdsProxy.showInterstitialAd(INTER);
        await("onInterstitialClosed.interstitial closed(" + INTER + ")");
    }

    /** Loads the interstitial of the other app's placement, shows it and waits for its close. */
    private void loadShowAndClose(String placement) throws InterruptedException {
        // Clearing first means the loaded and closed messages awaited below belong to this round
        // and not to an earlier load of the same placement.
        sent.clear();
        UPAdsProxy.loadInterstitialAd(placement);
        await("onInterstitialLoaded.interstitial loaded(" + placement + ")");
        UPAdsProxy.showInterstitialAd(placement);
        await("onInterstitialClosed.interstitial closed(" + placement + ")");
    }

    /** Waits for the ad server's report of the event with the placement and message, 5 s at most. */
    private static void awaitReport(String event, String placeId, String message) throws InterruptedException {
        // Each part is wrapped in '&', so "&placement=inter&" cannot match a body holding
        // "&placement=inter_level_end&".
        List<String> parts = Arrays.asList("&event=" + event + "&", "&placement=" + placeId + "&", "&message=" + message + "&");
        boolean found = false;
        for (long end = System.currentTimeMillis() + 5000; !found && System.currentTimeMillis() < end; Thread.sleep(10)) {
            for (String request : AdsServer.requests()) {
                // Whatever follows the request's last space is taken as the form body, and it is
                // wrapped in '&' at both ends so that its first and last fields can match as well.
                String body = "&" + request.substring(request.lastIndexOf(' ') + 1) + "&";
                // The |= keeps a match once found, and only POSTs to /ads/report count.
                found |= request.startsWith("POST /ads/report ") && parts.stream().allMatch(body::contains);
            }
        }
        assertTrue(AdsServer.requests() + " lacks " + parts, found);
    }

    @Test
    public void interstitialLoadsReportsShowsAndCloses() throws Exception {
        // A bridge that has loaded nothing must accept a click report without throwing.
        new InterstitialBridge().reportDidClick(INTER, "before any load"); // a bridge that has loaded nothing yet
        UPAdsProxy.loadInterstitialAd(INTER);
        await("onInterstitialLoaded.interstitial loaded(" + INTER + ")");
        assertTrue(UPAdsProxy.isInterstitialAdReady(INTER));
        UPAdsProxy.reportInterstitialDidShow(INTER, "shown by the game");
        // The game's own show report reaches the server form-encoded, so the message's spaces
        // arrive as '+'.
        awaitReport("il_did_show", INTER, "shown+by+the+game");
        showAndClose();
        // The messages are compared from will-show to the end, so the show order of will-show,
        // shown and closed is checked exactly, without the lines sent during the load.
        List<String> shown = sent().subList(sent().indexOf("onInterstitialWillShow.(" + INTER + ")"), sent().size());
        assertEquals(Arrays.asList("onInterstitialWillShow.(" + INTER + ")", "onInterstitialShown.interstitial shown(" + INTER + ")",
                "onInterstitialClosed.interstitial closed(" + INTER + ")"), shown);
        // Showing uses up the loaded ad.
        assertFalse(UPAdsProxy.isInterstitialAdReady(INTER));
    }

    @Test
    public void interstitialLoadGoesDownThePlacementsNetworksAndFailsWithNone() throws Exception {
        // The shared session's user id is swapped for this test and restored in finally, because
        // the analytics singleton outlives the test.
        SessionInfo session = AnalysisController.getInstance().getSessionInfo();
        String userId = session.userId;
        session.userId = "U-ads"; // as analytics gives it: Facebook's bid goes to the in-house auction
        try {
            // The next network load fails, so the placement's interstitial can load only by moving
            // on to another of its networks.
            AdNetworkStubs.failNextLoad = true;
            UPAdsProxy.loadInterstitialAd(INTER);
            // A placement the server does not know ends in a load failure, which is awaited
            // together with the success above.
            UPAdsProxy.loadInterstitialAd("no_such_placement");
            await("onInterstitialLoaded.interstitial loaded(" + INTER + ")",
                    "onInterstitialLoadFailed.interstitial load failed(no_such_placement)");
            assertTrue(AdsServer.requests().toString().contains("/ads/auction?uid=U-ads&app=3008"));
            assertTrue(AdsServer.requests().toString().contains("&adt=f&aff_info=fb_inter_level_end"));
            showAndClose();
        } finally {
            session.userId = userId;
        }
    }

    @Test
    public void interstitialLoadsFromTheCachedConfigWhenTheServerRefuses() throws Exception {
        UPAdsProxy.loadInterstitialAd("no_such_placement");
        // The first load, made with the right key, lets the SDK fetch and keep the config. After
        // re-initialising with a wrong key the server refuses, yet the interstitial still loads.
        await("onInterstitialLoadFailed.interstitial load failed(no_such_placement)");
        UPAdsSdk.init(controller.get(), "samvszombie", "wrong-key");
        UPAdsProxy.loadInterstitialAd(INTER);
        await("onInterstitialLoaded.interstitial loaded(" + INTER + ")");
        showAndClose();
    }

    @Test
    public void interstitialLoadWithNoActivityOrNoPlacementFails() throws Exception {
        // An empty placement fails before the activity is torn down.
        UPAdsProxy.loadInterstitialAd("");
        controller.pause().stop().destroy();
        // Clearing the static activity makes the second load fail for lack of an activity. Both
        // failures are sent before the calls return, so sent() is checked without waiting.
        UnityPlayer.currentActivity = null;
        UPAdsProxy.loadInterstitialAd(INTER);
        assertEquals(Arrays.asList("onInterstitialLoadFailed.the cpPlaceId is empty()",
                "onInterstitialLoadFailed.activity is null(" + INTER + ")"), sent());
    }

    @Test
    public void rewardVideoLoadsShowsRewardsAndCloses() throws Exception {
        UPAdsProxy.loadRewardVideoAd();
        // The loaded message for a reward video carries no placement, so only the text up to the
        // opening parenthesis is awaited.
        await("onRewardVideoLoaded.reward video loaded(");
        assertTrue(UPAdsProxy.isRewardVideoAdReady());
        UPAdsProxy.showRewardVideoAd("reward_revive");
        await("onRewardVideoClosed.reward video closed(reward_revive)");
        List<String> shown = sent().subList(sent().indexOf("onRewardVideoWillShow.(reward_revive)"), sent().size());
        assertEquals(Arrays.asList("onRewardVideoWillShow.(reward_revive)", "onRewardVideoShown.reward video shown(reward_revive)",
                "onRewardVideoRewardGiven.reward given(reward_revive)", "onRewardVideoClosed.reward video closed(reward_revive)"), shown);
        UPAdsProxy.reportRewardVideoGiven("reward_revive");
        // The reward-given report is expected with an empty message field.
        awaitReport("rd_reward_given", "reward_revive", "");

        // Showing the same video a second time is still expected to show and close, but it now
        // sends no-reward in place of reward-given.
        sent.clear();
        UPAdsProxy.showRewardVideoAd("reward_revive");
        await("onRewardVideoClosed.reward video closed(reward_revive)");
        assertEquals(Arrays.asList("onRewardVideoWillShow.(reward_revive)", "onRewardVideoNoReward.no reward(reward_revive)",
                "onRewardVideoClosed.reward video closed(reward_revive)"), sent());
    }

    @Test
    public void chartboostInterstitialLoadsAgainAfterItsShow() throws Exception {
        ChartboostRewardAdapter.initialized = false; // this test's adapter starts the SDK
        UPAdsSdk.init(controller.get(), "samvszombie_more", "szm-7d13a0");
        // Loading twice checks that the adapter can load again once its first ad has been shown
        // and closed.
        loadShowAndClose("inter_chartboost");
        loadShowAndClose("inter_chartboost");
    }

    @Test
    public void maioLedRewardVideoLoadsAgainAfterItsShow() throws Exception {
        // Reset so that this test's adapter starts its network's SDK itself.
        MaioRewardVideoAdapter.initialized = false;
        UPAdsSdk.init(controller.get(), "samvszombie_more", "szm-7d13a0");
        for (int round = 0; round < 2; round++) {
            sent.clear();
            UPAdsProxy.loadRewardVideoAd();
            await("onRewardVideoLoaded.reward video loaded(");
            UPAdsProxy.showRewardVideoAd("reward_maio");
            await("onRewardVideoRewardGiven.reward given(reward_maio)", "onRewardVideoClosed.reward video closed(reward_maio)");
        }
    }

    @Test
    public void heliumInterstitialLoadsWhenTheConfigOpensNewBidding() throws Exception {
        // Bidding starts closed, so the helium interstitial can load only once the config fetched
        // at the init below opens it.
        AdsConfigManager.getInstance().newBiddingOpen = false;
        UPAdsSdk.init(controller.get(), "samvszombie_more", "szm-7d13a0");
        loadShowAndClose("inter_helium");
    }

    @Test
    public void iconLoadsTurnedAsAskedIsClickedAndRemoved() throws Exception {
        // The 90 passed here is the rotation later checked on the icon's view.
        UPAdsProxy.loadIconAd(10, 20, 48, 48, 90, "icon_turned");
        await("onIconLoaded.icon loaded: icon_turned(icon_turned)", "onIconDisplayed.icon displayed: icon_turned(icon_turned)");
        sent.clear();
        UPAdsProxy.loadIconAd(10, 20, 48, 48, 90, "icon_turned"); // again while shown
        await("onIconLoaded.icon loaded: icon_turned(icon_turned)", "onIconDisplayed.icon displayed: icon_turned(icon_turned)");
        // A second load while the icon is shown yields exactly one loaded and one displayed
        // message and nothing else.
        assertEquals(Arrays.asList("onIconLoaded.icon loaded: icon_turned(icon_turned)", "onIconDisplayed.icon displayed: icon_turned(icon_turned)"), sent());
        ShadowWindowManagerImpl windowManager = Shadow.extract(controller.get().getSystemService(android.content.Context.WINDOW_SERVICE));
        List<View> windows = windowManager.getViews();
        // The icon is the first child of the window that was added last.
        View icon = ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0);
        assertEquals(90f, icon.getRotation(), 0f);
        // The icon's window is added as an application panel.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, ((WindowManager.LayoutParams) windows.get(windows.size() - 1).getLayoutParams()).type);
        icon.performClick();
        await("onIconClicked.icon clicked: icon_turned(icon_turned)");
        UPAdsProxy.removeIconAd("icon_turned");
        run(20);
        // Removal detaches the icon's container from the window manager.
        assertFalse(windowManager.getViews().contains(icon.getParent()));
        UPAdsProxy.removeIconAd("icon_turned"); // once more: nothing to remove
        run(20);
    }

    @Test
    public void iconOfAnAppTheServerDoesNotKnowFails() throws Exception {
        // An app that the stub server does not know, given with an empty key, makes the icon load
        // fail.
        UPAdsSdk.init(controller.get(), "no_such_app", "");
        UPAdsProxy.loadIconAd(0, 0, 48, 48, 0, "icon_none");
        await("onIconLoadFailed.icon load failed: icon_none(icon_none)");
    }

    @Test
    public void messagesWaitWhileFocusIsLostAndComeInOrderOnceRegained() throws Exception {
        // While focus is lost the SDK holds back its messages, but the will-show message below
        // still arrives.
        UPAdsProxy.onWindowFocusChanged(false);
        UPAdsProxy.loadInterstitialAd(INTER);
        await("onInterstitialLoaded.interstitial loaded(" + INTER + ")");
        UPAdsProxy.showInterstitialAd(INTER);
        await("onInterstitialWillShow.(" + INTER + ")");
        // Ten rounds of run(40) give 400 ms of looper time and about 200 ms of real time, during
        // which the shown message must not arrive.
        for (int i = 0; i < 10; i++) {
            run(40);
        }
        assertFalse(sent().toString(), sent().contains("onInterstitialShown.interstitial shown(" + INTER + ")"));
        UPAdsProxy.onWindowFocusChanged(true);
        await("onInterstitialClosed.interstitial closed(" + INTER + ")");
        // Once focus returns, the held messages come right after will-show and in order, with
        // nothing in between.
        List<String> after = sent().subList(sent().indexOf("onInterstitialWillShow.(" + INTER + ")") + 1, sent().size());
        assertEquals(Arrays.asList("onInterstitialShown.interstitial shown(" + INTER + ")",
                "onInterstitialClosed.interstitial closed(" + INTER + ")"), after);
    }
}
