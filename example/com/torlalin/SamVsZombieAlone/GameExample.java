package com.torlalin.SamVsZombieAlone;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.zaltavik.stubs.AnalyticsServer;
import com.zaltavik.stubs.LoginServer;
import com.zaltavik.stubs.ReportServer;
import com.zaltavik.unity.UPTraceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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
        LoginServer.start();
        ReportServer.start();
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
    }

    /** Lets the game run for a while: Robolectric's clock moves, so the SDKs' timers fire. */
    private static void play(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
    }
}
