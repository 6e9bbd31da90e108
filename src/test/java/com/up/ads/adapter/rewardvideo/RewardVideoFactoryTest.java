/*
 * Tests RewardVideoFactory under Robolectric by building an adapter for each network type string
 * with one config that fills every network's ids. Each test loads the adapter and, for most types,
 * shows it, requiring exactly opened, rewarded and closed. Load outcomes and show events go into
 * two thread-safe lists, and await pumps the main looper until a condition holds or 5 s pass. Some
 * tests reset static initialized flags or switch bidding settings in AdsConfigManager before
 * loading. Others load a later adapter of the same type and check that it hears a load already
 * under way.
 */
package com.up.ads.adapter.rewardvideo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdapterConfig;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.RewardVideoAdapter;
import com.up.ads.adapter.reward.ChartboostRewardAdapter;
import com.up.ads.adapter.reward.MaioRewardVideoAdapter;
import com.up.ads.config.AdsConfigManager;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.stubs.AdNetworkStubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoFactoryTest {
    /**
     * CopyOnWriteArrayList, because callbacks may add from other threads while the test thread
     * reads. load() clears it before each load, so only that load's outcomes count.
     */
    private final List<String> loads = new CopyOnWriteArrayList<>();
    /**
     * showsAndRewards clears this list before show() and compares it whole afterwards.
     */
    private final List<String> shown = new CopyOnWriteArrayList<>();
    private Activity activity;

    private final AdLoadCallback callback = new AdLoadCallback() {
        public void onLoaded(String key) {
            loads.add("loaded:" + key);
        }

        public void onFailed(String key, String message) {
            loads.add("failed:" + key);
        }

        public void onBidLoaded(String key, double price, String bidKey, String extra) {
            loads.add("bid:" + key + "@" + price);
        }
    };

    private final BaseAdListener listener = new BaseAdListener() {
        public void onAdOpened() {
            shown.add("opened");
        }

        public void onAdClosed() {
            shown.add("closed");
        }

        public void onAdClicked() {
            shown.add("clicked");
        }

        public void onAdShowFailed(String message) {
            shown.add("showFailed");
        }

        public void onAdRewarded() {
            shown.add("rewarded");
        }
    };

    @Before
    public void setUp() {
        // A plain Activity is enough here. setup() leaves it resumed before the SDK is initialised
        // with it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UPAdsSdk.init(activity, "app", "key");
    }

    /** Runs the main looper (a message each turn, after which it runs its idle handlers) until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each turn pumps the looper before testing done, so at least one pump always happens. The
        // timeout is asserted only after a failed check and fails with "timed out".
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            new Handler(Looper.getMainLooper()).post(() -> { });
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * Creates the adapter through the factory, configures it, attaches the listener, clears loads
     * and then loads. It returns once expected, such as "loaded:nd_3" or "failed:nd_3", has been
     * heard. If the factory returned null, setConfig would throw NullPointerException.
     */
    private RewardVideoAdapter load(String type, AdapterConfig config, String expected) throws InterruptedException {
        RewardVideoAdapter adapter = new RewardVideoFactory().createAdapter(activity, type);
        adapter.setConfig(config);
        adapter.setAdListener(listener);
        loads.clear();
        adapter.load(callback);
        await(() -> loads.contains(expected));
        return adapter;
    }

    /** Created by the factory, the adapter loads, shows, rewards and closes through its stand-in. */
    private void showsAndRewards(String type, AdapterConfig config) throws InterruptedException {
        // Waits for the config's own key, so a type that reports under another key, as chartboost
        // can, would time out here.
        RewardVideoAdapter adapter = load(type, config, "loaded:" + config.getKey());
        assertTrue(adapter.isReady());
        shown.clear();
        adapter.show();
        await(() -> shown.contains("closed"));
        // The order is fixed: rewarded must fall between opened and closed, and clicked must not
        // appear.
        assertEquals(asList("opened", "rewarded", "closed"), shown);
    }

    /** A later adapter of the type loads with a callback of its own, which hears the key loaded. */
    private void laterAdapterHears(String type, AdapterConfig config, String key) throws InterruptedException {
        // This callback records only loaded keys and ignores failures, so a failed load shows up
        // only as a timeout. No listener is set on this adapter.
        List<String> heard = new CopyOnWriteArrayList<>();
        RewardVideoAdapter later = new RewardVideoFactory().createAdapter(activity, type);
        later.setConfig(config);
        later.load(new AdLoadCallback() {
            public void onLoaded(String loadedKey) {
                heard.add(loadedKey);
            }

            public void onFailed(String failedKey, String message) {
            }

            public void onBidLoaded(String bidKey, double price, String auctionKey, String extra) {
            }
        });
        await(() -> heard.contains(key));
    }

    /**
     * Fills every network's fields at once so one config serves any type. zoneId, zoneIds and
     * mediaId share "z1", and placementId and placementReferenceId share "123_456". Tests override
     * only what differs.
     */
    private static AdapterConfig config(String key) {
        AdapterConfig config = new AdapterConfig(key);
        config.appId = "app1";
        config.appSignature = "sig1";
        config.appKey = "key1";
        config.apiKey = "api1";
        config.adUnitId = "unit1";
        config.spotId = 3;
        config.zoneId = config.zoneIds = config.mediaId = "z1";
        config.networkId = "5";
        config.placementId = config.placementReferenceId = "123_456";
        return config;
    }

    @Test
    public void admob() throws Exception {
        showsAndRewards("admob", config("am_unit1"));
    }

    /**
     * The click is checked after the show, so it is not part of the opened, rewarded, closed list
     * that showsAndRewards compares.
     */
    @Test
    public void admobNew() throws Exception {
        showsAndRewards("admob_new", config("amn_unit1"));
        Robolectric.buildActivity(Activity.class).setup().pause().stop(); // the ad's screen left for another app: a click
        assertTrue(shown.contains("clicked"));
    }

    @Test
    public void vungle() throws Exception {
        showsAndRewards("vungle", config("vg_123_456"));
    }

    @Test
    public void facebook() throws Exception {
        // Set here because setUp leaves AdsConfigManager as earlier tests left it.
        AdsConfigManager.getInstance().biddingEnabled = false;
        showsAndRewards("facebook", config("fb_123_456"));
    }

    @Test
    public void vk() throws Exception {
        showsAndRewards("vk", config("vk_5"));
    }

    @Test
    public void nend() throws Exception {
        showsAndRewards("nend", config("nd_3"));
    }

    @Test
    public void adColony() throws Exception {
        showsAndRewards("adcolony", config("ac_z1"));
    }

    @Test
    public void appLovin() throws Exception {
        showsAndRewards("applovin", config("al_z1"));
    }

    /**
     * The second load returns on "loaded:un_123_456", not the config key, and show() is called
     * without awaiting its events. The third adapter's load therefore overlaps that show.
     */
    @Test
    public void unity() throws Exception {
        showsAndRewards("unity", config("un_5")); // ready as a game (5): placement 123_456 shows
        // Unity Ads started, a later adapter's placement ready is loaded at once; shown, the game
        // fills again, and an adapter loading meanwhile hears it.
        load("unity", config("un_5"), "loaded:un_123_456").show();
        laterAdapterHears("unity", config("un_5"), "un_123_456");
    }

    @Test
    public void maio() throws Exception {
        // Resets MaioRewardVideoAdapter.initialized so this adapter starts maio itself. mediaId is
        // made different from the shared "z1".
        MaioRewardVideoAdapter.initialized = false;
        AdapterConfig config = config("mo_m1");
        config.mediaId = "m1"; // ready as a media: zone z1 shows
        showsAndRewards("maio", config);
    }

    /**
     * maio started and shown by one adapter: a later one loading while the media refills hears the
     * fill; one loading then has its zone ready at once and shows it.
     */
    @Test
    public void maioLaterAdaptersLoadTheirZone() throws Exception {
        MaioRewardVideoAdapter.initialized = false;
        load("maio", config("mo_z1"), "loaded:mo_z1").show();
        laterAdapterHears("maio", config("mo_z1"), "mo_z1");
        showsAndRewards("maio", config("mo_z1"));
    }

    @Test
    public void ironSource() throws Exception {
        AdapterConfig config = config("is_r_0");
        config.unitKey = "is";
        showsAndRewards("ironsource", config);
    }

    @Test
    public void chartboost() throws Exception {
        // Resets ChartboostRewardAdapter.initialized so this load starts the SDK rather than
        // reusing an earlier test's start.
        ChartboostRewardAdapter.initialized = false;
        showsAndRewards("chartboost", config("cb_Default"));
    }

    /** A rewarded video already cached is loaded under the delegate's key, prefix and location. */
    @Test
    public void chartboostCachedVideoKeyedByLocation() throws Exception {
        // The config key is "chartboost_reward", yet the load reports "chartboost_Default". The
        // second load is checked with no await, so it must report the same key synchronously,
        // exactly once.
        ChartboostRewardAdapter.initialized = false;
        RewardVideoAdapter adapter = load("chartboost", config("chartboost_reward"), "loaded:chartboost_Default");
        loads.clear();
        adapter.load(callback);
        assertEquals(asList("loaded:chartboost_Default"), loads);
    }

    @Test
    public void helium() throws Exception {
        // The factory creates "chartboost_n" only with newBiddingOpen on. loads is cleared only
        // inside load(), so the bid heard during that load is still there to check after the show.
        AdsConfigManager.getInstance().newBiddingOpen = true;
        showsAndRewards("chartboost_n", config("hl_123_456"));
        assertTrue(loads.contains("bid:hl_123_456@1.0"));
    }

    @Test
    public void playableAds() throws Exception {
        showsAndRewards("playableads", config("pa_123_456"));
    }

    @Test
    public void playableAdsInner() throws Exception {
        showsAndRewards("playableads_inner", config("pi_123_456"));
    }

    /**
     * An unknown type gives null, and so does a known type when the context is the application
     * context instead of an activity.
     */
    @Test
    public void unknownTypeOrNoActivityMakesNoAdapter() {
        RewardVideoFactory factory = new RewardVideoFactory();
        assertNull(factory.createAdapter(activity, "none"));
        assertNull(factory.createAdapter(activity.getApplicationContext(), "adcolony"));
    }

    @Test
    public void failedLoadThenLoadsAgain() throws Exception {
        // The flag covers one load: the first load reports failed:nd_3, and a retry on the same
        // adapter must report loaded:nd_3.
        AdNetworkStubs.failNextLoad = true;
        RewardVideoAdapter adapter = load("nend", config("nd_3"), "failed:nd_3");
        assertTrue(!adapter.isReady());
        loads.clear();
        adapter.load(callback);
        await(() -> loads.contains("loaded:nd_3"));
    }

    /** A request that throws is reported failed, and the next load requests again. */
    @Test
    public void admobLoadsAgainAfterThrow() throws Exception {
        // throwNextLoad is armed before each type, so for both admob types the first load throws.
        // That load must be reported as failed under the key, and a second load on the same
        // adapter must succeed.
        for (String type : asList("admob", "admob_new")) {
            AdNetworkStubs.throwNextLoad = true;
            RewardVideoAdapter adapter = load(type, config("am_unit1"), "failed:am_unit1");
            loads.clear();
            adapter.load(callback);
            await(() -> loads.contains("loaded:am_unit1"));
        }
    }

    @Test
    public void appLovinWithoutZoneLoads() throws Exception {
        // An empty zoneId instead of "z1". The load must still succeed under the config key.
        AdapterConfig config = config("al_none");
        config.zoneId = "";
        load("applovin", config, "loaded:al_none");
    }

    /** With bidding on, the bid is reported first; the ad of a won bid loads. */
    @Test
    public void facebookBidWonLoads() throws Exception {
        // Reset in finally because AdsConfigManager is a shared singleton. load() ends on the bid
        // event, and onBiddingResult(true) alone, with no second load() call, must then bring the
        // loaded event.
        AdsConfigManager.getInstance().biddingEnabled = true;
        try {
            RewardVideoAdapter adapter = load("facebook", config("fb_123_456"), "bid:fb_123_456@1.0");
            adapter.onBiddingResult(true);
            await(() -> loads.contains("loaded:fb_123_456"));
        } finally {
            AdsConfigManager.getInstance().biddingEnabled = false;
        }
    }
}
