/*
 * One mediation matches placements whose type is reward. show records the placement and clears
 * rewarded before showing, a reward sets rewarded, and the close reads both to decide on a
 * no-reward. The report methods send fixed event names, with a message only in reportPluginShow.
 */
package com.up.ads.wrapper.video;

import android.app.Activity;

import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.rewardvideo.RewardVideoFactory;
import com.up.ads.wrapper.AdMediation;

/**
 * The rewarded video of every placement: the networks of the placement config's rewarded
 * placements are mediated, and the placement is named at show time. The shown ad's open, click
 * and reward reach the listener; its close does too, after a no-reward for the placement when it
 * gave no reward (also when the show fails or no ad is ready). The game's own reports go to the
 * ad server.
 */
public class RewardVideoAdWrapper {
    private static final String REWARD = "reward";
    private static final String PLUGIN_SHOW_DID = "rd_plugin_show_did", PLUGIN_SHOW = "rd_plugin_show",
            REWARD_GIVEN = "rd_reward_given", REWARD_CANCEL = "rd_reward_cancel", REWARD_CLICK = "rd_reward_click",
            REWARD_CLOSE = "rd_reward_close";

    private final AdMediation mediation;
    private UPRewardVideoAdListener videoListener;
    /** The placement of the last show, and whether its ad gave the reward. */
    private volatile String shownPlaceId;
    /**
     * Volatile so that show's writes are seen by the ad callbacks on whatever thread they run.
     */
    private volatile boolean rewarded;

    public RewardVideoAdWrapper(Activity activity) {
        mediation = new AdMediation(activity, new RewardVideoFactory(), "type", REWARD, new BaseAdListener() {
            @Override
            public void onAdOpened() {
                if (videoListener != null) {
                    videoListener.onVideoAdDisplayed();
                }
            }

            @Override
            public void onAdClosed() {
                if (videoListener != null) {
                    // For example, show(p1) closed before the reward gives onVideoAdDontReward(p1)
                    // and then onVideoAdClosed; after a reward, only onVideoAdClosed.
                    if (!rewarded) {
                        videoListener.onVideoAdDontReward(shownPlaceId);
                    }
                    videoListener.onVideoAdClosed();
                }
            }

            @Override
            public void onAdClicked() {
                if (videoListener != null) {
                    videoListener.onVideoAdClicked();
                }
            }

            @Override
            public void onAdShowFailed(String message) {
                // Also reached from a show with no ad ready: rewarded was just cleared, so the
                // game hears a no-reward and a close.
                onAdClosed();
            }

            @Override
            public void onAdRewarded() {
                // Set before the listener call, so the close that follows skips the no-reward.
                rewarded = true;
                if (videoListener != null) {
                    videoListener.onVideoAdReward();
                }
            }
        });
    }

    public void setUpVideoAdListener(UPRewardVideoAdListener listener) {
        videoListener = listener;
    }

    public void load(final UPRewardVideoLoadCallback callback) {
        mediation.load(new AdMediation.LoadResult() {
            @Override
            public void onResult(boolean ready) {
                if (ready) {
                    callback.onLoadSuccessed();
                } else {
                    callback.onLoadFailed();
                }
            }
        });
    }

    public boolean isReady() {
        return mediation.isReady();
    }

    public void show(String placeId) {
        // Both are set before mediation.show, whose failure path reads them at once.
        shownPlaceId = placeId;
        rewarded = false;
        mediation.show();
    }

    public void reportPluginShowDid(String placeId) {
        // These reports carry the given placement and no message.
        AdMediation.report(PLUGIN_SHOW_DID, placeId, null);
    }

    public void reportPluginShow(String message) {
        // Uses the last shown placement, which is null before any show.
        AdMediation.report(PLUGIN_SHOW, shownPlaceId, message);
    }

    public void reportRDRewardGiven(String placeId) {
        AdMediation.report(REWARD_GIVEN, placeId, null);
    }

    public void reportRDRewardCancel(String placeId) {
        AdMediation.report(REWARD_CANCEL, placeId, null);
    }

    public void reportRDRewardClick(String placeId) {
        AdMediation.report(REWARD_CLICK, placeId, null);
    }

    public void reportRDRewardClose(String placeId) {
        AdMediation.report(REWARD_CLOSE, placeId, null);
    }
}
