package com.torlalin.SamVsZombieAlone;

import android.app.Activity;

import com.unity3d.player.UnityPlayerActivity;
import com.up.ads.UPAdsSdk;
import com.up.ads.config2.RemoteConfigClient;
import com.up.ads.config2.callback.AuctionCallback;
import com.up.ads.data.RanksConfig;
import com.up.stubs.AdsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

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
}
