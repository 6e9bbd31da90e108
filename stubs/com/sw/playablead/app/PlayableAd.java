// Stand-in for what the PlayableAds SDK's ads share: a load fills; shown, the ad is displayed,
// rewards when its listener takes a reward, and closes.
package com.sw.playablead.app;

import com.up.stubs.AdNetworkStubs;

class PlayableAd {
    private PlayableAdListener listener;
    private boolean ready;

    public void setAdListener(PlayableAdListener listener) {
        this.listener = listener;
    }

    public void setDebug(boolean debug) {
    }

    public void load() {
        ready = false;
        AdNetworkStubs.load(() -> {
            ready = true;
            if (listener != null) listener.onAdLoaded();
        }, () -> {
            if (listener != null) listener.onAdLoadFailed();
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Gives displayed, reward and closed in one go with nothing on screen; an SDK ad calls these
     * only as the user watches and closes it.
     */
    public void show() {
        ready = false;
        AdNetworkStubs.post(() -> {
            if (listener == null) return;
            listener.onAdDisplayed();
            if (listener instanceof PlayableRewardListener) ((PlayableRewardListener) listener).onAdReward();
            listener.onAdClosed();
        });
    }

    public void destroy() {
        ready = false;
    }
}
