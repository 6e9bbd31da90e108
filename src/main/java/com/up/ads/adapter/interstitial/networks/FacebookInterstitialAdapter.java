/*
 * Wraps Audience Network interstitials with two load paths. One is a plain placement load. The
 * other fetches a bid and either reports it to the caller for a decision or runs its own auction
 * through the remote config client. The bid path needs the bidding classes and a bidding flag; a
 * bid failure, a thrown error or a failed auction request falls back to the placement load.
 * bidPending blocks new loads while a reported bid awaits onBiddingResult, and both paths share
 * interstitialListener. For a child user under COPPA, create returns null, load is skipped and
 * isReady is false.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;
import com.up.ads.strings.AdsConfigKeys;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.config.AdsConfigManager;
import com.up.ads.config2.RemoteConfigClient;
import com.up.ads.config2.callback.AuctionCallback;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.tool.LogHelper;
import com.up.ads.core.constants.Charsets;
import com.up.ads.util.thread.AdsThreadHelper;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookInterstitialAdapter extends BaseInterstitialAdapter {
    /**
     * Set when a bid is handed to the load callback and cleared by onBiddingResult; while it is
     * set, load ignores calls.
     */
    private boolean bidPending;
    private final Context context;
    /**
     * Copied from config on each accepted load and sent as the placement of the bid request.
     */
    private String placementId;
    /**
     * The part of the placement id before the first underscore; left unchanged by a load whose id
     * has none.
     */
    private String platformId;
    private AdLoadCallback callback;
    private InterstitialAd interstitialAd;
    /**
     * The bid reported to the caller and waiting for onBiddingResult; reset to null at the start
     * of each bid request.
     */
    private FBAdBidResponse pendingBid;
    /**
     * Set once a successful bid arrives; from then on the markLoading override does nothing until
     * the next bid request resets it.
     */
    private boolean bidReceived;

    public static FacebookInterstitialAdapter create(final Context context) {
        // For a child user with COPPA on, no adapter is created at all; load and isReady repeat
        // the same check.
        return UPAdsSdk.isChild() && AdsConfigManager.getInstance().coppa ? null : new FacebookInterstitialAdapter(context);
    }

    private FacebookInterstitialAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.FACEBOOK.getName();
    }

    @Override
    public void markLoading() {
        if (!bidReceived) {
            super.markLoading();
        }
    }

    @Override
    public void load(final AdLoadCallback callback) {
        if (UPAdsSdk.isChild() && AdsConfigManager.getInstance().coppa) {
            LogHelper.cpLogW("FacebookInterstitialAdapter coppa is child, skip load");
        } else {
            if (config != null) {
                // An empty placement id only logs a warning; the callback is neither stored nor
                // called.
                if (TextUtils.isEmpty(config.placementId)) {
                    LogHelper.w("FacebookInterstitialAdapter 配置有错，请检查配置参数");
                } else {
                    // While a bid awaits onBiddingResult, a new load is ignored without notice and
                    // the held bid and callback stay in place.
                    if (!bidPending) {
                        this.callback = callback;
                        placementId = config.placementId;
                        if (placementId.contains("_")) {
                            // The platform id is the part before the first underscore, e.g.
                            // "123_456" gives "123"; an id without one sets none.
                            platformId = placementId.substring(0, placementId.indexOf("_"));
                        }
                        // Any error from initialization is ignored and the load goes on.
                        try {
                            if (!AudienceNetworkAds.isInitialized(context)) {
                                AudienceNetworkAds.initialize(context);
                            }
                        } catch (Throwable tr) {

                        }
                        // isClassPresent checks that the bidding classes are present; then either
                        // the placement's bidding flag or the global one chooses the bid path.
                        if (AdsThreadHelper.isClassPresent("com.facebook.bidding.FBAdBidRequest") && (config.bidding || AdsConfigManager.getInstance().biddingEnabled)) {
                            loadBiddingAd();
                        } else {
                            loadPlacementAd();
                        }
                    }
                }
            }
        }
    }

    private void loadPlacementAd() {
        AdsThreadHelper.postIdleRunnable(new Runnable() {
            @Override
            public void run() {
                // Creation and load run inside the posted task, and anything thrown there is
                // reported to the callback as a failure with its message.
                try {
                    interstitialAd = new InterstitialAd(UPAdsSdk.getContext(), config.placementId);
                    interstitialAd.setAdListener(interstitialListener);
                    interstitialAd.loadAd();
                } catch (final Throwable th) {
                    if (callback != null) {
                        callback.onFailed(config.getKey(), "FacebookInterstitialAdapter failed with throwable: " + th.getMessage());
                    }
                }
            }
        });


    }

    private void loadBiddingAd() {
        AdsThreadHelper.execute(new Runnable() {
            public void run() {
                try {
                    final FBAdBidRequest request = new FBAdBidRequest(
                            UPAdsSdk.getContext(),
                            platformId, // platformID for bidding
                            placementId, // placementID
                            FBAdBidFormat.INTERSTITIAL // adFormat
                    ).withPlatformId(platformId);
                    // Earlier bid state is cleared before the new request, so a result from an
                    // older bid is not mistaken for this one.
                    pendingBid = null;
                    bidReceived = false;
                    request.getFBBid(new FBAdBidRequest.BidResponseCallback() {
                        // Handle the bid response
                        public void handleBidResponse(FBAdBidResponse fbAdBidResponse) {
                            // A missing or unsuccessful bid falls back to the placement load, and
                            // no failure is reported.
                            if (fbAdBidResponse == null || !fbAdBidResponse.isSuccess()) {
                                //请求失败，去普通加载
                                loadPlacementAd();
                            } else {
                                FacebookInterstitialAdapter.this.markLoading();

                                bidReceived = true;
                                // With global bidding on, the bid is held and its price reported
                                // through onBidLoaded, and the caller answers later through
                                // onBiddingResult; otherwise the adapter runs its own auction at
                                // once.
                                if (AdsConfigManager.getInstance().biddingEnabled) {
                                    pendingBid = fbAdBidResponse;
                                    bidPending = true;
                                    JSONObject extendInfo = new JSONObject();
                                    try {
                                        // Price and currency are stored as strings, e.g. a price
                                        // of 1.5 becomes "1.5".
                                        extendInfo.put("price", "" + fbAdBidResponse.getPrice());
                                        extendInfo.put("currency", "" + fbAdBidResponse.getCurrency());
                                    } catch (final Throwable tr) {
                                    }
                                    if (callback != null) {
                                        callback.onBidLoaded(config.getKey(), fbAdBidResponse.getPrice(), getBidKey(), extendInfo.toString());
                                    }
                                } else {
                                    runAuction(fbAdBidResponse);
                                }
                            }
                        }
                    });
                } catch (final Throwable tr) {
                    //bid失败，去普通加载
                    loadPlacementAd();
                }
            }
        });

    }

    /**
     * Submits {"d":[{placement key: bid key, "fi": price}]} with the URL-encoded bid unit. The
     * result "win" loads the bid ad, and any other result notifies a loss and fails the load. A
     * failed request or any thrown error falls back to a placement load.
     */
    public void runAuction(final FBAdBidResponse bidResponse) {
        //bidding
        try {
            final double price = bidResponse.getPrice();
            final JSONArray bids = new JSONArray();
            final JSONObject bid = new JSONObject();

            bid.put(AdsConfigKeys.KEY_PLACEMENT, getBidKey());
            bid.put("fi", price);
            bids.put(bid);
            final JSONObject record = new JSONObject();
            record.put("d", bids);
            RemoteConfigClient.submitUserInfo(UPAdsSdk.getContext(), record.toString(), "f", URLEncoder.encode(config.bidPayload, Charsets.DEFAULT_CHARSET), new AuctionCallback() {
                @Override
                public void onSuccess(Object o) {
                    onAuctionResult((String) o);
                }

                public void onAuctionResult(String result) {
                    LogHelper.i("FacebookInterstitialAdapter bidding callauction return " + result);
                    // Only the exact result "win" counts; the ad load is started before the win
                    // notice is sent.
                    if (result.equals("win")) {
                        loadBidAd(bidResponse);
                        bidResponse.notifyWin();
                    } else {
                        bidResponse.notifyLoss();
                        if (callback != null) {
                            callback.onFailed(config.getKey(), "FacebookInterstitialAdapter bidding callauction return " + result);
                        }
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    LogHelper.i("FacebookInterstitialAdapter bidding callauction failed ");
                    // A failed auction request falls back to a placement load instead of failing
                    // the callback.
                    loadPlacementAd();

                }
            });
        } catch (final Throwable tr) {
            loadPlacementAd();
        }
    }

    @Override
    public void onBiddingResult(boolean isWinner) {
        // Clears the load block first, even when no bid is held; with a null pendingBid nothing
        // else happens.
        bidPending = false;
        if (pendingBid != null) {
            if (isWinner) {
                // A win loads the ad from the held bid; a loss only notifies the bid and leaves
                // the load callback unanswered.
                loadBidAd(pendingBid);
                pendingBid.notifyWin();
            } else {
                pendingBid.notifyLoss();
            }
        }
    }

    public void loadBidAd(final FBAdBidResponse bidResponse) {
        AdsThreadHelper.postIdleRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the placement id returned with the bid, not the one in config.
                    interstitialAd = new InterstitialAd(UPAdsSdk.getContext(), bidResponse.getPlacementId());
                    interstitialAd.setAdListener(interstitialListener);
                    // Calls the base markLoading directly, because the override skips it once
                    // bidReceived is set.
                    FacebookInterstitialAdapter.super.markLoading();
                    interstitialAd.loadAdFromBid(bidResponse.getPayload());
                } catch (final Throwable th) {
                    if (callback != null) {
                        callback.onFailed(config.getKey(), "FacebookInterstitialAdapter failed with throwable: " + th.getMessage());
                    }
                }

            }
        });

    }

    /**
     * Shared by both load paths. Load results go to the load callback; open, close and click go to
     * the display adListener.
     */
    InterstitialAdListener interstitialListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(final Ad ad) {
            LogHelper.d("Interstitial opened callback from " + getType());
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onInterstitialDismissed(final Ad ad) {
            LogHelper.d("Interstitial closed callback from " + getType());
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onError(final Ad ad, final AdError adError) {
            LogHelper.d("Interstitial failed callback from " + getType());
            if (callback != null) {
                // The error code and message are joined into one failure text for the load
                // callback.
                callback.onFailed(config.getKey(), "FacebookInterstitialAdapter failed with code: " + adError.getErrorCode() + " and message: " + adError.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(final Ad ad) {
            // Interstitial ad is loaded and ready to be displayed
            LogHelper.d("Interstitial loaded callback from " + getType());
            if (callback != null) {
                callback.onLoaded(config.getKey());
            }
        }

        @Override
        public void onAdClicked(final Ad ad) {
            LogHelper.d("Interstitial clicked callback from " + getType());
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onLoggingImpression(final Ad ad) {
            // Interstitial ad impression is logged
        }
    };

    @Override
    public boolean isReady() {
        if (UPAdsSdk.isChild() && AdsConfigManager.getInstance().coppa) {
            LogHelper.cpLogW("FacebookInterstitialAdapter coppa is child, isReady return false");
            return false;
        } else {
            // Also false once the loaded ad is reported as invalidated, so an invalidated ad is
            // not shown.
            return interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && AdapterVersions.hasFacebookDependencies();
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            // A false return is reported as a show failure; if the adapter is not ready, show does
            // nothing and reports nothing.
            boolean isRet = interstitialAd.show();
            if (!isRet) {
                if (adListener != null) {
                    adListener.onAdShowFailed("Facebook Interstitial show return false");
                }

            }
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
        // The listener is detached before the ad is destroyed, and the reference is dropped so
        // isReady becomes false; bid state is left as it is.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
