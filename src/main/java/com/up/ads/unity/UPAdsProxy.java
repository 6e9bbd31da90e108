/*
 * Static entry points for the game's scripts. Load, readiness, show and icon calls first run
 * attach, which rebinds the three bridge singletons to the current activity and the shared Unity
 * callback. The report calls and onWindowFocusChanged skip attach and use whatever the last attach
 * bound. Placement ids and icon geometry go to the bridges as given.
 */
package com.up.ads.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.zaltavik.unity.ActivityTracker;

/**
 * What the game's scripts call for ads. Each call finds the Unity activity (the player's current
 * activity, else the first one not paused) and hands it to the three bridges with the callback
 * that sends their messages to Unity's UnitySendMessage, then passes the call through.
 */
public class UPAdsProxy {
    /**
     * One stateless callback shared by all three bridges; it passes target, method and payload to
     * UnitySendMessage as given.
     */
    private static final UnityCallback UNITY = new UnityCallback() {
        @Override
        public void invokeUnitySendMessage(String target, String method, String payload) {
            UnityPlayer.UnitySendMessage(target, method, payload);
        }
    };

    private static void attach() {
        // UnityPlayer.currentActivity is used first and ActivityTracker second; when both are
        // null, the bridges are given null.
        Activity activity = UnityPlayer.currentActivity != null ? UnityPlayer.currentActivity : ActivityTracker.getCurrentActivity();
        // Both setters run on every attach, so each bridge gets the activity of the moment, not
        // one bound earlier.
        InterstitialBridge.getInstance().setActivity(activity);
        InterstitialBridge.getInstance().setUnityCallback(UNITY);
        RewardVideoBridge.getInstance().setActivity(activity);
        RewardVideoBridge.getInstance().setUnityCallback(UNITY);
        IconBridge.getInstance().setActivity(activity);
        IconBridge.getInstance().setUnityCallback(UNITY);
    }

    public static void loadInterstitialAd(String placeId) {
        attach();
        InterstitialBridge.getInstance().loadAd(placeId);
    }

    public static boolean isInterstitialAdReady(String placeId) {
        attach();
        return InterstitialBridge.getInstance().isReady(placeId);
    }

    public static void showInterstitialAd(String placeId) {
        attach();
        InterstitialBridge.getInstance().showAd(placeId);
    }

    public static void reportInterstitialDidShow(String placeId, String reason) {
        // No attach here; the bridge uses the activity and callback from the most recent attach.
        InterstitialBridge.getInstance().reportDidShow(placeId, reason);
    }

    public static void reportInterstitialDidClick(String placeId, String reason) {
        InterstitialBridge.getInstance().reportDidClick(placeId, reason);
    }

    public static void reportInterstitialDidClose(String placeId, String reason) {
        InterstitialBridge.getInstance().reportDidClose(placeId, reason);
    }

    /**
     * Reward videos load and check readiness without a placement id; only show and the report
     * calls take one.
     */
    public static void loadRewardVideoAd() {
        attach();
        RewardVideoBridge.getInstance().loadAd();
    }

    public static boolean isRewardVideoAdReady() {
        attach();
        return RewardVideoBridge.getInstance().isReady();
    }

    public static void showRewardVideoAd(String placeId) {
        attach();
        RewardVideoBridge.getInstance().showAd(placeId);
    }

    public static void reportRewardVideoPluginShowed(String placeId) {
        RewardVideoBridge.getInstance().pluginShowed(placeId);
    }

    public static void reportRewardVideoGiven(String placeId) {
        RewardVideoBridge.getInstance().reportRewardGiven(placeId);
    }

    public static void reportRewardVideoCancelled(String placeId) {
        RewardVideoBridge.getInstance().rewardCancelled(placeId);
    }

    public static void reportRewardVideoClicked(String placeId) {
        RewardVideoBridge.getInstance().rewardClicked(placeId);
    }

    public static void reportRewardVideoClosed(String placeId) {
        RewardVideoBridge.getInstance().rewardClosed(placeId);
    }

    public static void loadIconAd(int x, int y, int width, int height, int rotationAngle, String placeId) {
        attach();
        // Position, size and rotation go to IconBridge unchanged.
        IconBridge.getInstance().loadIcon(x, y, width, height, rotationAngle, placeId);
    }

    public static void removeIconAd(String placeId) {
        attach();
        IconBridge.getInstance().removeIcon(placeId);
    }

    /** The Unity activity's window focus: while it is lost, shown, click, reward and close messages wait. */
    public static void onWindowFocusChanged(boolean hasFocus) {
        // Only the interstitial and reward video bridges are told of focus changes; IconBridge is
        // not.
        InterstitialBridge.getInstance().onWindowFocusChanged(hasFocus);
        RewardVideoBridge.getInstance().onWindowFocusChanged(hasFocus);
    }
}
