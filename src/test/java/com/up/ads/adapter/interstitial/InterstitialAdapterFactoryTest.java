/*
 * Tests InterstitialAdapterFactory under Robolectric by creating an adapter for a network type
 * string, giving it an AdapterConfig, loading it through one shared AdLoadCallback and, where the
 * ad can be shown, showing it with one shared BaseAdListener. Both write short event strings into
 * one list, and each test compares that list with the exact sequence it expects. Loads and shows
 * can report later, so await pumps the main looper until the wanted event arrives or 5 s pass.
 * setUp initialises the SDK with a resumed activity, starts AdsServer and resets two static
 * settings. Tests that change other shared state (static initialized flags, bidding settings,
 * AdsServer data, the session user id) set it themselves. The last test loads the factory through
 * a class loader that hides com.amazon. classes.
 */
package com.up.ads.adapter.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.AdapterConfig;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.interstitial.inner.InnerInterstitialAd;
import com.up.ads.adapter.reward.ChartboostRewardAdapter;
import com.up.ads.adapter.reward.IronsourceRewardVideoAdapter;
import com.up.ads.config.AdsConfigManager;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.stubs.AdNetworkStubs;
import com.up.stubs.AdsServer;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.controller.SessionInfo;
import com.zaltavik.analysis.utils.DeviceInfo2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JUnit makes a new instance for each test method, so the events list and the activity field
 * always start fresh per test.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdapterFactoryTest {
    /**
     * Every event heard, in order, such as "loaded am_inter". Tests compare the whole list, so an
     * extra, missing or reordered event fails them. Writes go through add and has because loads
     * may report from worker threads.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Records only the event kind and key, plus the price for bids. The failure message is
     * dropped, so tests match "failed <key>" alone.
     */
    private final AdLoadCallback callback = new AdLoadCallback() {
        @Override
        public void onLoaded(String key) {
            add("loaded " + key);
        }

        @Override
        public void onFailed(String key, String message) {
            add("failed " + key);
        }

        @Override
        public void onBidLoaded(String key, double price, String bidKey, String extra) {
            // The double is appended in Java's default form, so a price of 1 gives "bid he_inter
            // 1.0", which the bid tests match literally.
            add("bid " + key + " " + price);
        }
    };
    /**
     * Show-time events. onAdShowFailed drops its message, so a show failure always appears as
     * "show failed".
     */
    private final BaseAdListener listener = new BaseAdListener() {
        @Override
        public void onAdOpened() {
            add("opened");
        }

        @Override
        public void onAdClosed() {
            add("closed");
        }

        @Override
        public void onAdClicked() {
            add("clicked");
        }

        @Override
        public void onAdShowFailed(String message) {
            add("show failed");
        }

        @Override
        public void onAdRewarded() {
            add("rewarded");
        }
    };
    /**
     * Set in setUp. It is the Context handed to the factory for every adapter, and the application
     * whose started activities the inner-ad test inspects.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the SDK is initialised
        // with a foreground activity.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The app id given here is the innerAppId that the inner-ad test loads successfully, while
        // an unknown app id fails in innerAdFailsForAnUnknownApp.
        UPAdsSdk.init(activity, "samvszombie", "sz-2f9c41");
        AdsServer.start();
        // Static flags outlive a test, so this one is cleared here. If
        // loadFailureReachesTheCallback left it set, the next test's first load would fail.
        AdNetworkStubs.failNextLoad = false;
        // Bidding is off by default because, with it on, a bidding "facebook" load reports a bid
        // before any load. newBiddingOpen is not touched here, so tests that depend on it set it
        // explicitly.
        AdsConfigManager.getInstance().biddingEnabled = false;
    }

    /**
     * Synchronized together with has, so an add from a worker thread is visible to the polling
     * loop on the test thread.
     */
    private synchronized void add(String event) {
        events.add(event);
    }

    private synchronized boolean has(String event) {
        return events.contains(event);
    }

    /**
     * Runs the main looper until the event arrives (loads may go through worker threads), at most 5 s;
     * the posted no-op lets the looper reach idle, where idle handlers run.
     */
    private void await(String event) throws InterruptedException {
        // The clock is checked before each turn. The 5 ms sleep gives worker threads time to post
        // their results between turns, and on timeout the assert prints everything heard so far.
        for (long end = System.currentTimeMillis() + 5000; !has(event) && System.currentTimeMillis() < end; ) {
            new Handler(Looper.getMainLooper()).post(() -> { });
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(event + " not in " + events, has(event));
    }

    /**
     * Each adapter comes from the factory with the test activity. The test fails at once, with the
     * type as its message, if the factory returns null for that type. The config is set before the
     * listener.
     */
    private AdAdapter create(String type, AdapterConfig config) {
        AdAdapter adapter = new InterstitialAdapterFactory().createAdapter(activity, type);
        assertNotNull(type, adapter);
        adapter.setConfig(config);
        adapter.setAdListener(listener);
        return adapter;
    }

    /** Loads, shows and closes an ad of the type through its network's stand-in; returns what was heard. */
    private List<String> loadShowClose(String type, AdapterConfig config) throws InterruptedException {
        // events is not cleared here, so the returned list holds everything heard since the test
        // began. appLovinWithAndWithoutZone clears it between its two runs.
        AdAdapter adapter = create(type, config);
        adapter.load(callback);
        // Waits for the config's own key, e.g. "loaded am_inter" for config("am_inter"), which
        // shows that the callback reports the key taken from the config.
        await("loaded " + config.getKey());
        assertTrue(adapter.isReady());
        adapter.show();
        // show() may also report later, so the test waits for "closed" instead of checking right
        // after the call.
        await("closed");
        // The adapter must stop being ready once its ad has closed.
        assertFalse(adapter.isReady());
        return events;
    }

    /**
     * Sets only the key. Each test fills in the network-specific fields it needs, and the key is
     * what every load, failure and bid event reports.
     */
    private static AdapterConfig config(String key) {
        return new AdapterConfig(key);
    }

    @Test
    public void admob() throws Exception {
        AdapterConfig c = config("am_inter");
        c.adUnitId = "admob-inter";
        assertEquals(Arrays.asList("loaded am_inter", "opened", "closed"), loadShowClose("admob", c));
    }

    @Test
    public void amazonReportsOnlyItsDismissal() throws Exception {
        AdapterConfig c = config("az_inter");
        c.appKey = "amazon-key";
        assertEquals(Arrays.asList("loaded az_inter", "closed"), loadShowClose("amazon", c));
    }

    /**
     * Runs the "applovin" cycle twice, once with a zoneId and once with none set. Each run must
     * load under its own key, and the first run's events are cleared so the second list compares
     * from empty.
     */
    @Test
    public void appLovinWithAndWithoutZone() throws Exception {
        AdapterConfig c = config("al_zone");
        c.zoneId = "zone";
        assertEquals(Arrays.asList("loaded al_zone", "opened", "closed"), loadShowClose("applovin", c));
        events.clear();
        assertEquals(Arrays.asList("loaded al", "opened", "closed"), loadShowClose("applovin", config("al")));
    }

    /**
     * Resets the static ChartboostRewardAdapter.initialized flag so that this test's interstitial
     * load is the one that starts the SDK, rather than relying on an earlier test.
     */
    @Test
    public void chartboostCachesOnceStarted() throws Exception {
        ChartboostRewardAdapter.initialized = false;
        AdapterConfig c = config("cb_Default");
        c.appId = "cb-app";
        c.appSignature = "cb-sig";
        assertEquals(Arrays.asList("loaded cb_Default", "opened", "closed"), loadShowClose("chartboost", c));
    }

    /**
     * The interstitial loads first and starts the SDK. The shared reward adapter from getInstance
     * then loads, and its own key must reach the callback with nothing else heard in between.
     */
    @Test
    public void chartboostRewardedVideoCachedUnderTheInterstitialsDelegateReachesTheRewardAdapter() throws Exception {
        ChartboostRewardAdapter.initialized = false; // the interstitial adapter starts the SDK: its delegate is the one
        AdapterConfig c = config("cb_Default");
        c.appId = "cb-app";
        c.appSignature = "cb-sig";
        create("chartboost", c).load(callback);
        await("loaded cb_Default");
        AdapterConfig r = config("cbr_Revive"); // its own prefix tells whose delegate reported
        r.appId = "cb-app";
        r.appSignature = "cb-sig";
        r.location = "Revive";
        // The reward adapter comes from getInstance with the activity, not from a factory. It gets
        // its own config but the same callback.
        AdAdapter reward = ChartboostRewardAdapter.getInstance(activity);
        reward.setConfig(r);
        reward.load(callback);
        await("loaded cbr_Revive");
        // Exactly two loads: the reward load must be reported neither under the interstitial's key
        // nor twice.
        assertEquals(Arrays.asList("loaded cb_Default", "loaded cbr_Revive"), events);
    }

    @Test
    public void heliumReportsItsWinningBidThenCaches() throws Exception {
        // The factory creates "chartboost_n" only while newBiddingOpen is on (see the next test).
        // The bid event at 1.0 must come before the load, open and close events.
        AdsConfigManager.getInstance().newBiddingOpen = true;
        AdapterConfig c = config("he_inter");
        c.appId = "he-app";
        c.appSignature = "he-sig";
        c.location = "inter";
        assertEquals(Arrays.asList("bid he_inter 1.0", "loaded he_inter", "opened", "closed"),
                loadShowClose("chartboost_n", c));
    }

    /**
     * With newBiddingOpen off, the factory returns null for this type instead of an adapter.
     */
    @Test
    public void heliumNotCreatedWithoutNewBidding() {
        AdsConfigManager.getInstance().newBiddingOpen = false;
        assertNull(new InterstitialAdapterFactory().createAdapter(activity, "chartboost_n"));
    }

    /**
     * Bidding is off from setUp, so the "facebook" adapter loads directly and no bid event
     * appears.
     */
    @Test
    public void facebook() throws Exception {
        AdapterConfig c = config("fb_123456");
        c.placementId = "123456"; // no underscore: no platform id
        assertEquals(Arrays.asList("loaded fb_123456", "opened", "closed"), loadShowClose("facebook", c));
    }

    /**
     * With both biddingEnabled and config.bidding on, the first load only reports a bid of 1.0.
     * The loaded event arrives only after a second load and onBiddingResult(true).
     */
    @Test
    public void facebookBidReportedThenLoadedWhenItWins() throws Exception {
        AdsConfigManager.getInstance().biddingEnabled = true;
        AdapterConfig c = config("fb_123_789");
        c.placementId = "123_789";
        c.bidding = true;
        AdAdapter adapter = create("facebook", c);
        adapter.load(callback);
        await("bid fb_123_789 1.0");
        // This second load comes before the bidding result. The final list shows it adds no event
        // of its own.
        adapter.load(callback);
        adapter.onBiddingResult(true);
        await("loaded fb_123_789");
        assertEquals(Arrays.asList("bid fb_123_789 1.0", "loaded fb_123_789"), events);
    }

    /**
     * Changes two pieces of shared state, the session user id and AdsServer's data, and restores
     * both in finally so a failed assert cannot leak them into other tests.
     */
    @Test
    public void facebookBidLostInItsOwnAuctionFailsTheLoad() throws Exception {
        SessionInfo session = AnalysisController.getInstance().getSessionInfo();
        String userId = session.userId;
        session.userId = "U-fb"; // the auction needs the analytics user id
        // data is a static field, which is why get(null) works. Reflection reaches it so the
        // auction floor can be raised for this test only.
        Field data = AdsServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JSONObject) data.get(null)).put("auction_floor", 2.0); // above the stand-in's bid
        try {
            AdapterConfig c = config("fb_123_999");
            c.placementId = "123_999";
            c.bidding = true;
            // With bidPayload set, the load goes to the auction. There a 2.0 floor beats the bid,
            // and the adapter must report the loss as a failed load.
            c.bidPayload = "123_999";
            create("facebook", c).load(callback);
            await("failed fb_123_999");
        } finally {
            ((JSONObject) data.get(null)).put("auction_floor", 1.0);
            session.userId = userId;
        }
    }

    /**
     * The inner adapter loads its ad using innerAppId and innerPlacementId. show() starts
     * InnerInterstitialAd.AdActivity by intent. Robolectric only records that intent, so the test
     * builds the activity from it, clicks its first content child and tears it down.
     */
    @Test
    public void innerAdFromTheAdServerShownInItsActivity() throws Exception {
        AdapterConfig c = config("in_inter_level_end");
        c.innerAppId = "samvszombie";
        c.innerPlacementId = "inter_level_end";
        AdAdapter adapter = create("inner", c);
        adapter.load(callback);
        await("loaded in_inter_level_end");
        adapter.show();
        // Returns the intent that show() passed to startActivity. Robolectric does not launch that
        // activity itself.
        Intent shown = shadowOf(activity.getApplication()).getNextStartedActivity();
        ActivityController<InnerInterstitialAd.AdActivity> ad = Robolectric.buildActivity(InnerInterstitialAd.AdActivity.class, shown).setup();
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The list is checked right after these lifecycle calls with no await, so opened, clicked
        // and closed must all have been reported by then.
        ad.pause().stop().destroy();
        assertEquals(Arrays.asList("loaded in_inter_level_end", "opened", "clicked", "closed"), events);
        // The request log must show that the placement id was sent to AdsServer.
        assertTrue(AdsServer.requests().toString().contains("placement_id=inter_level_end"));
    }

    /**
     * With an innerAppId that AdsServer does not know, the load must report failed under the
     * config key.
     */
    @Test
    public void innerAdFailsForAnUnknownApp() throws Exception {
        AdapterConfig c = config("in_nothing");
        c.innerAppId = "no-such-app";
        c.innerPlacementId = "nothing";
        create("inner", c).load(callback);
        await("failed in_nothing");
    }

    @Test
    public void ironSource() throws Exception {
        AdapterConfig c = config("is_i_0");
        c.appKey = "is-key";
        c.unitKey = "is";
        assertEquals(Arrays.asList("loaded is_i_0", "opened", "closed"), loadShowClose("ironsource", c));
    }

    /**
     * The interstitial factory answers "ironsource_r" with IronsourceRewardVideoAdapter, the
     * rewarded-video adapter class.
     */
    @Test
    public void ironSourceRewardedVideoServesTheInterstitialType() throws Exception {
        assertTrue(new InterstitialAdapterFactory().createAdapter(activity, "ironsource_r") instanceof IronsourceRewardVideoAdapter);
    }

    /**
     * spotId is an int field, unlike the string ids the other networks take.
     */
    @Test
    public void nend() throws Exception {
        AdapterConfig c = config("ne_1");
        c.apiKey = "nend-key";
        c.spotId = 1;
        assertEquals(Arrays.asList("loaded ne_1", "opened", "closed"), loadShowClose("nend", c));
    }

    @Test
    public void playableAds() throws Exception {
        AdapterConfig c = config("pa_inter");
        c.playablePlacementId = "pa-inter";
        assertEquals(Arrays.asList("loaded pa_inter", "opened", "closed"), loadShowClose("playableads", c));
    }

    /**
     * "playableads_inner" needs only appKey, while "playableads" above uses playablePlacementId.
     */
    @Test
    public void playableAdsRecommended() throws Exception {
        AdapterConfig c = config("pi_inter");
        c.appKey = "pi-key";
        assertEquals(Arrays.asList("loaded pi_inter", "opened", "closed"), loadShowClose("playableads_inner", c));
    }

    /**
     * failNextLoad is armed after create() and before load(), so the failure falls on this load.
     * The adapter must then not be ready, and setUp clears the flag for the next test.
     */
    @Test
    public void loadFailureReachesTheCallback() throws Exception {
        AdapterConfig c = config("am_fail");
        c.adUnitId = "admob-fail";
        AdAdapter adapter = create("admob", c);
        AdNetworkStubs.failNextLoad = true;
        adapter.load(callback);
        await("failed am_fail");
        assertEquals(false, adapter.isReady());
    }

    /**
     * Loads a second copy of the factory and the com.up.ads classes through a loader that throws
     * ClassNotFoundException for every com.amazon. class, as if that SDK were not on the class
     * path. The factory must then return null for "amazon" but still build "admob".
     */
    @Test
    public void adapterOfAnAbsentSdkIsNotCreated() throws Exception {
        final ClassLoader parent = getClass().getClassLoader();
        ClassLoader withoutAmazon = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Refuses before any delegation, so the parent cannot supply these classes either.
                if (name.startsWith("com.amazon.")) {
                    throw new ClassNotFoundException(name);
                }
                if (!name.startsWith("com.up.ads.") && !name.equals(DeviceInfo2.class.getName())) { // its class check asks this loader
                    return super.loadClass(name, resolve);
                }
                // com.up.ads classes and DeviceInfo2 are defined here from the parent's class
                // bytes, so the classes they refer to resolve through this loader. Delegating them
                // would let the parent find com.amazon. classes.
                synchronized (getClassLoadingLock(name)) {
                    // Without findLoadedClass, a second request for the same name would call
                    // defineClass again, and that throws LinkageError.
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded == null) {
                        // If the resource is missing, in is null and readAllBytes throws
                        // NullPointerException. The catch turns that into ClassNotFoundException.
                        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                            byte[] code = in.readAllBytes();
                            loaded = defineClass(name, code, 0, code.length);
                        } catch (Exception e) {
                            throw new ClassNotFoundException(name, e);
                        }
                    }
                    return loaded;
                }
            }
        };
        // The loaded factory class is a different class from the InterstitialAdapterFactory this
        // test sees, so it cannot be cast and is reached by reflection only.
        Object factory = withoutAmazon.loadClass(InterstitialAdapterFactory.class.getName()).getConstructor().newInstance();
        // Context comes from the parent, to which android classes are delegated, so the test
        // activity matches the parameter type.
        java.lang.reflect.Method create = factory.getClass().getMethod("createAdapter", Context.class, String.class);
        assertNull(create.invoke(factory, activity, "amazon"));
        assertNotNull(create.invoke(factory, activity, "admob"));
    }
}
