/*
 * Wraps Nend full-board ads as an interstitial adapter that needs an Activity, because show uses
 * the activity passed at creation; for any other context create returns null. load builds a new
 * loader from the config's api key and spot id. When a board is delivered, it is kept,
 * fullBoardListener is attached to it and the load callback is told. show displays the board once
 * and drops the reference. The listener forwards click, show and dismiss to adListener.
 */
package com.up.ads.adapter.interstitial.networks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.LogHelper;

import net.nend.android.NendAdFullBoard;
import net.nend.android.NendAdFullBoardLoader;

public class NendInterstitialAdapter extends BaseInterstitialAdapter {
    /**
     * Kept from creation and used by every show.
     */
    private Activity activity;
    private NendAdFullBoardLoader boardLoader;
    private NendAdFullBoard fullBoard;

    public static NendInterstitialAdapter create(final Context context) {
        return !(context instanceof Activity) ? null : new NendInterstitialAdapter(context);
    }

    private NendInterstitialAdapter(final Context context) {
        activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.NEND.getName();
    }

    @Override
    public void load(final AdLoadCallback callback) {
        if (config != null) {
            // A spot id of zero counts as missing, like an empty api key; then only a warning is
            // logged and the callback is not called.
            if (TextUtils.isEmpty(config.apiKey) || config.spotId == 0) {
                LogHelper.w("NendInterstitialAdapter 配置有错，请检查配置参数");
            } else {
                final String apiKey = config.apiKey;
                final int spotId = config.spotId;
                // Initialize the Interstitial Ads Loader and pass your spot ID and API key.
                boardLoader = new NendAdFullBoardLoader(UPAdsSdk.getContext(), spotId, apiKey);
                // A new loader is created on every load and replaces the previous one.
                super.markLoading();
                // Attempt to load an ad with the callback specified.
                boardLoader.loadAd(new NendAdFullBoardLoader.Callback() {
                    @Override
                    public void onSuccess(final NendAdFullBoard ad) {
                        LogHelper.d("Interstitial loaded callback from " + getType());
                        // Replaces any board not yet shown; the listener is attached before the
                        // callback hears of the load.
                        fullBoard = ad;
                        fullBoard.setAdListener(fullBoardListener);
                        if (callback != null) {
                            callback.onLoaded(config.getKey());
                        }
                    }

                    @Override
                    public void onFailure(final NendAdFullBoardLoader.FullBoardAdError error) {
                        LogHelper.d("Interstitial failed callback from " + getType());
                        if (callback != null) {
                            // The error's toString is the only detail passed on.
                            callback.onFailed(config.getKey(), "NendInterstitialAdapter failed with code: " + error.toString());
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean isReady() {
        // Ready once an ad has been delivered and not yet shown, with the Nend SDK present.
        return fullBoard != null && AdapterVersions.hasNendSdk();
    }

    @Override
    public void show() {
        if (isReady()) {
            // Attempt to show an ad.
            fullBoard.show(activity);
            // The ad is used up (it keeps the listener for its events): not ready until the next load.
            fullBoard = null;
        }
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    @Override
    public void destroy() {
        // Only a board that has not been shown is detached here; one already shown keeps its
        // listener.
        if (fullBoard != null) {
            fullBoard.setAdListener(null);
            fullBoard = null;
        }
    }

    /**
     * Forwards click, show and dismiss to the display adListener.
     */
    NendAdFullBoard.FullBoardAdListener fullBoardListener = new NendAdFullBoard.FullBoardAdListener() {
        @Override
        public void onClickAd(final NendAdFullBoard fullBoard) {
            LogHelper.d("Interstitial clicked callback from " + getType());
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onShowAd(final NendAdFullBoard fullBoard) {
            LogHelper.d("Interstitial opened callback from " + getType());
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onDismissAd(final NendAdFullBoard fullBoard) {
            LogHelper.d("Interstitial closed callback from " + getType());
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    };
}
