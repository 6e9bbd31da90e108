package com.torlalin.SamVsZombieAlone;

import android.app.Activity;

import com.pridalio.android.ToastSdk;
import com.pridalio.stubs.InfoServer;
import com.pridalio.stubs.LaunchingServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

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
    }
}
