package com.torlalin.SamVsZombieAlone;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.up.ads.UPAdsSdk;
import com.up.ads.config2.RemoteConfigClient;
import com.up.ads.config2.callback.AuctionCallback;
import com.up.ads.data.RanksConfig;
import com.up.stubs.AdsServer;
import com.zaltavik.stubs.AnalyticsServer;
import com.zaltavik.unity.UPTraceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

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

        // Analytics (zaltavik): init, a few events, the ids, then what the analytics server got.
        AnalyticsServer.start();
        UPTraceProxy.initTrace("GameManager", "OnAnalytics", "10001", "googleplay", 0);
        for (int i = 0; i < 100 && UPTraceProxy.getUserId() == null; i++) {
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
        adConfig(activity);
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
        System.out.println("Ads config version: " + version.await());
        System.out.println("Ads placement config: " + config.await());
        System.out.println("Ads GDPR applies here: " + gdpr.await());
        RanksConfig ranked = ranks.await();
        System.out.println("Ads network ranks: " + ranked.primary + " then " + ranked.secondary);
        Answer<String> auction = new Answer<>();
        RemoteConfigClient.submitUserInfo(activity, "{\"d\":[{\"placement\":\"fb_inter_level_end\",\"fi\":2.4}]}",
                "f", "fb_inter_level_end", auction);
        System.out.println("Ads Facebook auction at 2.4 for user " + UPTraceProxy.getUserId() + ": " + auction.await());
    }

    /** A remote-config answer: the result, or "failed". */
    private static class Answer<T> extends CompletableFuture<T> implements AuctionCallback<T> {
        T await() throws Exception {
            return get(10, TimeUnit.SECONDS);
        }

        @Override
        public void onSuccess(T result) {
            complete(result);
        }

        @Override
        public void onFailed(Exception exception) {
            completeExceptionally(new IllegalStateException("failed", exception));
        }
    }

    /** Lets the game run for a while: Robolectric's clock moves, so the SDKs' timers fire. */
    private static void play(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
    }
}
