/*
 * The constructor gives AdMediation the match id equal to placeId, plus a BaseAdListener that
 * forwards to adListener. load and show pass straight to that mediation. The report methods send
 * their reason under a fixed event name with this placement.
 */
package com.up.ads.wrapper.interstitial;

import android.app.Activity;

import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.interstitial.InterstitialAdapterFactory;
import com.up.ads.wrapper.AdMediation;

/**
 * The interstitial of one placement: its networks (the placement config's entry with this id) are
 * mediated, the ready ad is shown, and its open, click and close reach the listener (a show that
 * fails, or a show with no ad ready, ends as a close). The game's own reports go to the ad server.
 */
public class InterstitialAdWrapper {
    private static final String DID_SHOW = "il_did_show", DID_CLICK = "il_did_click", DID_CLOSE = "il_did_close";

    private final String placement;
    private final AdMediation mediation;
    private UPInterstitialAdListener adListener;

    public InterstitialAdWrapper(Activity activity, String placeId) {
        placement = placeId;
        mediation = new AdMediation(activity, new InterstitialAdapterFactory(), "id", placeId, new BaseAdListener() {
            @Override
            public void onAdOpened() {
                // adListener is read at each event, so a listener set or replaced after
                // construction still hears it.
                if (adListener != null) {
                    adListener.onDisplayed();
                }
            }

            @Override
            public void onAdClosed() {
                if (adListener != null) {
                    adListener.onClosed();
                }
            }

            @Override
            public void onAdClicked() {
                if (adListener != null) {
                    adListener.onClicked();
                }
            }

            @Override
            public void onAdShowFailed(String message) {
                // A failed show, including a show with no ad ready, ends as onClosed, so the game
                // always gets a close.
                onAdClosed();
            }

            @Override
            public void onAdRewarded() {
            }
        });
    }

    public void setUpInterstitialAdListener(UPInterstitialAdListener listener) {
        adListener = listener;
    }

    public boolean isReady() {
        return mediation.isReady();
    }

    public void load(final UPInterstitialLoadCallback callback) {
        mediation.load(new AdMediation.LoadResult() {
            @Override
            public void onResult(boolean ready) {
                if (ready) {
                    // The placement is passed back, so one callback can tell several wrappers
                    // apart.
                    callback.onLoadSuccessed(placement);
                } else {
                    callback.onLoadFailed(placement);
                }
            }
        });
    }

    public void show() {
        mediation.show();
    }

    public void reportILDidShow(String reason) {
        // reason is sent as the report's message.
        AdMediation.report(DID_SHOW, placement, reason);
    }

    public void reportILDidClick(String reason) {
        AdMediation.report(DID_CLICK, placement, reason);
    }

    public void reportILDidClose(String reason) {
        AdMediation.report(DID_CLOSE, placement, reason);
    }
}
