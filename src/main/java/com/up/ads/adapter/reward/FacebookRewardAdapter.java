/*
 * Loads and shows Facebook Audience Network rewarded videos, either by a plain load or through a
 * bid. load initializes the SDK if needed. When the bidding classes are present and bidding is on
 * for the placement or globally, it fetches a bid on a worker thread; otherwise, or when the bid
 * fails, it loads the ad directly on an idle runnable. A successful bid is either reported as a
 * price and decided later in onBiddingResult, or sent to a remote auction whose "win" loads the ad
 * from the bid payload. The biddingSucceeded and biddingInProgress flags link these paths, and
 * rewardedVideoListener turns SDK load results and show events into callbacks.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;
import com.up.ads.UPAdsSdk;
import com.up.ads.config.AdsConfigManager;
import com.up.ads.config2.callback.AuctionCallback;
import com.up.ads.config2.RemoteConfigClient;
import com.up.ads.strings.AdsConfigKeys;
import com.up.ads.tool.LogHelper;
import com.up.ads.core.constants.Charsets;
import com.up.ads.util.thread.AdsThreadHelper;
import com.up.ads.sdkcheck.AdapterVersions;
import com.up.ads.core.callback.AdLoadCallback;
import com.up.ads.adapter.network.AdNetwork;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FB的激励广告Adapter
 *
 */
public class FacebookRewardAdapter extends BaseRewardAdapter {

    /**
     * Callback of the latest load that a pending bid did not block; SDK errors, bid fallbacks and
     * load failures all report here.
     */
    private AdLoadCallback adCallback;
    private Context context;

    private boolean biddingSucceeded; // 表明bidding成功过
    /**
     * True from a bid reported through onBidLoaded until onBiddingResult; while it is true, load
     * ignores new requests.
     */
    private boolean biddingInProgress;
    /**
     * Bid held until onBiddingResult; it is cleared at the start of each bid request.
     */
    private FBAdBidResponse bidResponse;
    /**
     * Part of the placement id before its first underscore, used as both the app id and the
     * platform id of the bid request.
     */
    private String appId;
    private String placementId;
    private RewardedVideoAd rewardedVideoAd;


    /**
     * Returns null for a child user when COPPA is set in the config, so callers must handle
     * getting no adapter.
     */
    public static FacebookRewardAdapter create(Context context) {
        if (UPAdsSdk.isChild() && AdsConfigManager.getConfig().coppa) {
            return null;
        }
        return new FacebookRewardAdapter(context);
    }

    private FacebookRewardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.FACEBOOK.getName();
    }

    @Override
    public void markLoading() {
        // 还没有bidding成功过时，才清空之前的对象
        if (!biddingSucceeded) {
            // The load runnables call the base markLoading directly, so they still mark loading
            // after a successful bid.
            super.markLoading();
        }
    }

    @Override
    public void load(final AdLoadCallback callback) {
        // A child under COPPA gets no load here and no callback.
        if (UPAdsSdk.isChild() && AdsConfigManager.getConfig().coppa) {
            LogHelper.cpLogW("FacebookRewardAdapter coppa is child, skip load");
        } else {
            if (config != null) {
                if (TextUtils.isEmpty(config.placementId)) {
                    LogHelper.w("FacebookRewardAdapter 配置有错，请检查配置参数");
                } else {
                    // Calls made while a reported bid waits for onBiddingResult do nothing, so the
                    // held bid and callback are not replaced.
                    if (!biddingInProgress) {
                        adCallback = callback;
                        placementId = config.placementId;
                        if (!TextUtils.isEmpty(placementId)) {
                            // For example, placementId "123_456" gives appId "123".
                            this.appId = placementId.substring(0, placementId.indexOf("_"));
                        }
                        // Initialization errors are ignored and the load goes on.
                        try {
                            if (!AudienceNetworkAds.isInitialized(context)) {
                                AudienceNetworkAds.initialize(context);
                            }
                        } catch (Throwable throwable) {
                            // ignore;
                        }
                        // 平台设置的开关为准，当前adkey没有设置，就看后台bidding的全局开关
                        // 开启bidding，且当前环境支持bidding才表示开启了bidding，否则都不算开启
                        if (AdsThreadHelper.isClassPresent("com.facebook.bidding.FBAdBidRequest")
                                && (config.bidding || AdsConfigManager.getConfig().biddingEnabled)) {
                            requestBid();
                        } else {
                            loadWithoutBidding();
                        }
                    }
                }
            }
        }
    }

    /**
     * 不带bidding逻辑下的ad load
     */
    private void loadWithoutBidding() {
        // Runs when the thread is idle. Each run replaces rewardedVideoAd with a new ad object and
        // loads it, and a throw while building or loading goes to the callback under
        // config.getKey().
        AdsThreadHelper.postIdleRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    FacebookRewardAdapter.super.markLoading();
                    rewardedVideoAd = new RewardedVideoAd(context, config.placementId);
                    rewardedVideoAd.setAdListener(rewardedVideoListener);
                    rewardedVideoAd.loadAd();
                } catch (Throwable throwable) {
                    if (adCallback != null) {
                        adCallback.onFailed(config.getKey(), "FacebookRewardAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
    }


    private void requestBid() {
        // The bid request runs on a worker thread; a throw while building or sending it falls back
        // to a plain load.
        AdsThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FBAdBidRequest bidRequest = new FBAdBidRequest(UPAdsSdk.getContext(),
                            appId, placementId, FBAdBidFormat.REWARDED_VIDEO).withPlatformId(appId);
                    // Cleared first so a bid from an earlier round cannot be used in this one.
                    bidResponse = null;
                    biddingSucceeded = false;
                    bidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
                        @Override
                        public void handleBidResponse(FBAdBidResponse response) {
                            if (response != null && response.isSuccess()) {
                                // Runs while biddingSucceeded is still false, so the override
                                // passes through to the base markLoading; the flag is set right
                                // after.
                                markLoading();

                                biddingSucceeded = true;

                                // With the global switch on, the price goes to the caller and the
                                // bid is held until onBiddingResult decides. Otherwise the adapter
                                // runs its own auction, so bidding turned on only by the placement
                                // config goes through runAuction.
                                if (AdsConfigManager.getConfig().biddingEnabled) {
                                    bidResponse = response;
                                    biddingInProgress = true;

                                    // 平台获取竞价成功，上报价格
                                    JSONObject object = new JSONObject();
                                    try {
                                        // Both values are stored as strings, for example
                                        // {"price":"1.5","currency":"USD"}.
                                        object.put("price", "" + response.getPrice());
                                        object.put("currency", "" + response.getCurrency());
                                    } catch (Throwable throwable) {
                                        // ignore
                                    }

                                    if (adCallback != null) {
                                        adCallback.onBidLoaded(config.getKey(), response.getPrice(), getBidKey(), object.toString());
                                    }
                                } else {
                                    // 后台开关没开，内部执行竞价的流程
                                    runAuction(response);
                                }
                            } else {
                                // A missing or unsuccessful bid response falls back to a plain
                                // load.
                                loadWithoutBidding();
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    loadWithoutBidding();
                }
            }
        });
    }

    /**
     * Sends this adapter's bid to the remote auction as {"d":[{<platform key>: bid key, "f":
     * price}]}, together with the URL-encoded config.bidPayload. A "win" loads the ad from the bid
     * and tells Facebook it won; any other result tells Facebook it lost and loads nothing. A
     * failed request, or a throw while building the record, falls back to a plain load.
     */
    public void runAuction(final FBAdBidResponse bidResponse) {
        try {
            final double price = bidResponse.getPrice();
            JSONArray bids = new JSONArray();
            JSONObject bid = new JSONObject();
            bid.put(AdsConfigKeys.PLATFORM_KEY, getBidKey());
            bid.put("f", price);
            bids.put(bid);
            JSONObject record = new JSONObject();
            record.put("d", bids);
            RemoteConfigClient.submitUserInfo(UPAdsSdk.getContext(), record.toString(), "f", URLEncoder.encode(config.bidPayload, Charsets.DEFAULT_CHARSET), new AuctionCallback() {
                @Override
                public void onSuccess(Object object) {
                    handleAuctionResult((String) object);
                }

                public void handleAuctionResult(String result) {
                    LogHelper.i("FacebookRewardAdapter bidding callauction return " + result);

                    if (result.equals("win")) {
                        loadFromBid(bidResponse);
                        bidResponse.notifyWin();
                    } else {
                        bidResponse.notifyLoss();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    loadWithoutBidding();
                }
            });
        } catch (Throwable throwable) {
            loadWithoutBidding();
        }
    }

    @Override
    public void onBiddingResult(boolean biddingSuccess) {
        // Cleared first, whatever the outcome, so load accepts new requests again.
        biddingInProgress = false;

        if (this.bidResponse != null) {
            if (biddingSuccess) {
                // 竞价获胜，加载以获胜的竞价返回的广告数据
                loadFromBid(this.bidResponse);
                this.bidResponse.notifyWin();
            } else {
                this.bidResponse.notifyLoss();
            }
        } else {
            LogHelper.w("FacebookRewardAdapter mBidResponse==null");
        }
    }

    /**
     * Like the plain load, but the ad is built for the placement named in the bid response and
     * loaded from the bid payload, again on an idle runnable.
     */
    public void loadFromBid(final FBAdBidResponse bidResponse) {
        AdsThreadHelper.postIdleRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    FacebookRewardAdapter.super.markLoading();
                    rewardedVideoAd = new RewardedVideoAd(UPAdsSdk.getContext(), bidResponse.getPlacementId());
                    rewardedVideoAd.setAdListener(rewardedVideoListener);
                    rewardedVideoAd.loadAdFromBid(bidResponse.getPayload());
                } catch (Throwable throwable) {
                    if (adCallback != null) {
                        adCallback.onFailed(config.getKey(), "FacebookRewardAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public boolean isReady() {
        // A child under COPPA never counts as ready, even if an ad was loaded earlier.
        if (UPAdsSdk.isChild() && AdsConfigManager.getConfig().coppa) {
            LogHelper.cpLogW("FacebookRewardAdapter coppa is child, isReady return false");
            return false;
        }
        // Needs a loaded ad that Facebook has not invalidated, and the Facebook SDK present
        // according to AdapterVersions.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated() && AdapterVersions.hasFacebookSdk();
    }

    @Override
    public void show() {
        if (isReady()) {
            // An ad that is not ready is skipped with no callback; a show that returns false is
            // reported as a show failure.
            boolean showResult = rewardedVideoAd.show();
            if (!showResult && adListener != null) {
                adListener.onAdShowFailed("Facebook Video show return false");
            }
        }
    }

    @Override
    public void destroy() {
        if (rewardedVideoAd != null) {
            // The listener is detached before destroy so no later SDK callback reaches this
            // adapter, and nulling the field makes isReady return false.
            rewardedVideoAd.setAdListener(null);
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    /**
     * Attached to every ad object this adapter creates, on both load paths; show events go to
     * adListener from the base class.
     */
    RewardedVideoAdListener rewardedVideoListener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoCompleted() {
            LogHelper.d("Video rewarded callback from " + getType());

            if (adListener != null) {
                adListener.onAdRewarded();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The logged impression is reported as the ad opening.
            LogHelper.d("Video opened callback from " + getType());

            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            LogHelper.d("Video closed callback from " + getType());

            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Errors go to the load callback, not to the show adListener.
            LogHelper.d("Video failed callback from " + getType());

            if (adCallback != null) {
                adCallback.onFailed(config.getKey(), "FacebookRewardAdapter failed with code: " + adError.getErrorCode() + " and message: " + adError.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            LogHelper.d("Video loaded callback from " + getType());

            // The adapter is marked loaded before onLoaded, and the result is keyed by
            // config.getKey().
            FacebookRewardAdapter.super.markLoaded();

            if (adCallback != null) {
                adCallback.onLoaded(config.getKey());
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogHelper.d("Video clicked callback from " + getType());

            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

    };
}
