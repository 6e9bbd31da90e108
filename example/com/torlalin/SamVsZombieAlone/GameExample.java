package com.torlalin.SamVsZombieAlone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.IapJobsTest;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.ToastIap;
import com.pridalio.android.iap.ToastIapConfiguration;
import com.pridalio.android.iap.onestore.ToastIapOneStoreTest;
import com.pridalio.android.iap.onestore.client.ProxyLoginActivity;
import com.pridalio.android.iap.onestore.client.ProxyPurchaseActivity;
import com.pridalio.stubs.InfoServer;
import com.pridalio.stubs.LaunchingServer;
import com.pridalio.stubs.MobillServer;
import com.unity3d.player.UnityPlayerActivity;
import com.up.ads.UPAdsSdk;
import com.up.ads.config2.RemoteConfigClient;
import com.up.ads.config2.RemoteConfigClientTest.Answer;
import com.up.ads.data.RanksConfig;
import com.up.ads.unity.UPAdsProxy;
import com.up.stubs.AdsServer;
import com.up.stubs.IconAdServer;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.stubs.AnalyticsServer;
import com.zaltavik.stubs.LoginServer;
import com.zaltavik.stubs.ReportServer;
import com.zaltavik.unity.UPTraceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the Android host, and this class does the game scripts' part. It
 * starts the Unity activity, then calls each part's public entry points as the game would and
 * prints what comes back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("Game started: " + activity.getPackageName());

        // Core SDK: initialise with the game's activity, set the player's id and the optional
        // policies (APP_SETTINGS left out); the daily app details go to the info stand-in.
        LaunchingServer.start();
        InfoServer.start();
        ToastSdk.initialize(activity);
        ToastSdk.setUserId("player-1");
        ToastSdk.setOptionalPolicies(Arrays.asList("APP_DETAIL", "APP_INFO"));
        System.out.println("ToastSdk " + ToastSdk.getSdkVersion() + " user id: " + ToastSdk.getUserId());
        for (long end = System.currentTimeMillis() + 10000; InfoServer.received().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        System.out.println("Info server received: " + InfoServer.received());

        // Analytics (zaltavik): init, a few events, the ids, then what the analytics server got.
        AnalyticsServer.start();
        LoginServer.start();
        ReportServer.start();
        UPTraceProxy.initTrace("GameManager", "OnAnalytics", "10001", "googleplay", 0);
        // Waits (bounded) for the user id and for the event config, which switches tutorial_skip off.
        for (int i = 0; i < 100 && (UPTraceProxy.getUserId() == null
                || AnalysisController.getInstance().isEventEnabled("tutorial_skip")); i++) {
            play(100);
        }
        play(500);
        UPTraceProxy.logKey("game_start");
        UPTraceProxy.logKey("tutorial_skip");
        UPTraceProxy.countKey("zombie_killed");
        UPTraceProxy.logMap("level_end", "{\"array\":[{\"k\":\"level\",\"v\":\"1\"},{\"k\":\"result\",\"v\":\"win\"}]}");
        UPTraceProxy.logKey("level_up");
        for (int i = 0; i < 100 && !AnalyticsServer.keys().contains("level_up"); i++) {
            play(100);
        }
        System.out.println("Analytics user id: " + UPTraceProxy.getUserId() + ", open id: " + UPTraceProxy.getOpenId()
                + " (tutorial_skip is switched off by the event config; valued events are dropped: their encoding key is hidden)");
        for (String line : AnalyticsServer.lines()) {
            System.out.println("Analytics server received: " + line.replace('\u0001', '|'));
        }

        // Login and purchase report (zaltavik): a guest login and a purchase report, then what the
        // sign-in, purchase report and install report servers got.
        UPTraceProxy.guestLogin("player-1");
        UPTraceProxy.logReport("player-1", "{\"orderId\":\"GPA.0001\",\"productId\":\"gold_100\"}", "signature-0001");
        for (int i = 0; i < 100 && (LoginServer.received().isEmpty() || ReportServer.reports().isEmpty()
                || ReportServer.installs().isEmpty()); i++) {
            play(100);
        }
        System.out.println("Sign-in server received: " + LoginServer.received());
        System.out.println("Purchase report server received: " + ReportServer.reports());
        System.out.println("Install report server received: " + ReportServer.installs());

        // In-app purchase with Google Play (store code GG), on the UI thread: the product list from
        // the Mobill stand-in with the Play stand-in's prices, then a purchase that the Play
        // stand-in leaves unpaid.
        MobillServer.start();
        final List<Object> answers = new ArrayList<>();
        ToastIap.registerPurchasesUpdatedListener(results -> {
            System.out.println("Purchase results: " + results);
            answers.add(results);
        });
        ToastIap.initialize(ToastIapConfiguration.newBuilder(activity).setAppKey("sample-app-key").setStoreCode("GG").build());
        IapService.ProductDetailsResponseListener products = (result, details, invalidProducts) -> {
            System.out.println("Product details: " + result.getMessage());
            for (IapProductDetails product : details != null ? details : new ArrayList<IapProductDetails>()) {
                System.out.println("  " + product.getProductId() + " " + product.getProductTitle() + " " + product.getLocalizedPrice());
            }
            for (IapProduct product : invalidProducts != null ? invalidProducts : new ArrayList<IapProduct>()) {
                System.out.println("  " + product.getProductId() + ": not sold on the store");
            }
            answers.add(result);
        };
        ToastIap.queryProductDetails(activity, products);
        waitForAnswers(answers, 1);
        ToastIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("gem_pack_100").build());
        waitForAnswers(answers, 2);

        // In-app purchase with ONE store (store code ONESTORE): the product query first asks the
        // player to log in to the ONE store app (yes), then lists the products with the ONE store
        // stand-in's prices; the purchase screen is left unpaid.
        ToastIap.initialize(ToastIapConfiguration.newBuilder(activity).setAppKey("sample-app-key").setStoreCode("ONESTORE").build());
        ToastIap.queryProductDetails(activity, products);
        AlertDialog login = IapJobsTest.await(ShadowAlertDialog::getLatestAlertDialog);
        System.out.println("ONE store asks: " + shadowOf(login).getMessage());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ToastIapOneStoreTest.answerStoreScreen(activity, ProxyLoginActivity.class);
        waitForAnswers(answers, 3);
        ToastIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("os_gem_100").build());
        ToastIapOneStoreTest.answerStoreScreen(activity, ProxyPurchaseActivity.class);
        waitForAnswers(answers, 4);

        adConfig(activity);
        ads();
    }

    /**
     * Ads through UPAdsProxy, as the game's scripts call it: an interstitial and a rewarded video
     * loaded and shown (each closes by itself on the network stand-ins), then an icon loaded. The
     * UnitySendMessage lines are what comes back to the game.
     */
    private void ads() throws Exception {
        IconAdServer.start();
        UPAdsProxy.loadInterstitialAd("inter_level_end");
        for (int i = 0; i < 250 && !UPAdsProxy.isInterstitialAdReady("inter_level_end"); i++) {
            play(20);
        }
        UPAdsProxy.showInterstitialAd("inter_level_end");
        play(50, 20);
        UPAdsProxy.loadRewardVideoAd();
        for (int i = 0; i < 250 && !UPAdsProxy.isRewardVideoAdReady(); i++) {
            play(20);
        }
        UPAdsProxy.showRewardVideoAd("reward_revive");
        play(50, 20);
        UPAdsProxy.loadIconAd(16, 16, 48, 48, 0, "icon_menu");
        play(50, 20);
    }

    /** The ad SDK's remote config: what the ad config server answers. */
    private void adConfig(Activity activity) throws Exception {
        AdsServer.start();
        UPAdsSdk.init(activity, "samvszombie", "sz-2f9c41");
        Answer<String> version = new Answer<>();
        Answer<String> config = new Answer<>();
        Answer<String> gdpr = new Answer<>();
        Answer<RanksConfig> ranks = new Answer<>();
        RemoteConfigClient.fetchVersion(version);
        RemoteConfigClient.fetchConfig(config);
        RemoteConfigClient.checkGdprIp(gdpr);
        RemoteConfigClient.fetchRanks(ranks);
        System.out.println("Ads config version: " + version.await().result);
        System.out.println("Ads placement config: " + config.await().result);
        System.out.println("Ads GDPR applies here: " + gdpr.await().result);
        RanksConfig ranked = ranks.await().result;
        System.out.println("Ads network ranks: " + ranked.primary + " then " + ranked.secondary);
        Answer<String> auction = new Answer<>();
        RemoteConfigClient.submitUserInfo(activity, "{\"d\":[{\"placement\":\"fb_inter_level_end\",\"fi\":2.4}]}",
                "f", "fb_inter_level_end", auction);
        System.out.println("Ads Facebook auction at 2.4 for user " + UPTraceProxy.getUserId() + ": " + auction.await().result);
    }

    /** Lets the game run in steps, so that what the SDK's worker threads post runs too. */
    private static void play(int steps, long millis) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            play(millis);
        }
    }

    /** Lets the game run for a while: Robolectric's clock moves, so the SDKs' timers fire. */
    private static void play(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
    }

    /** Runs the main (UI) thread until the listeners have answered, 10 s at most. */
    private static void waitForAnswers(List<Object> answers, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; answers.size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
