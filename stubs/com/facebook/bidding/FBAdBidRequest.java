// Stand-in for Facebook Audience Network bidding's bid request: every request gets a bid.
package com.facebook.bidding;

import android.content.Context;

import com.up.stubs.AdNetworkStubs;

public class FBAdBidRequest {
    public interface BidResponseCallback {
        void handleBidResponse(FBAdBidResponse response);
    }

    private final String placementId;

    public FBAdBidRequest(Context context, String appId, String placementId, FBAdBidFormat format) {
        this.placementId = placementId;
    }

    public FBAdBidRequest withPlatformId(String platformId) {
        return this;
    }

    public void getFBBid(BidResponseCallback callback) {
        // Every request gets a successful bid here, and no network is asked.
        AdNetworkStubs.post(() -> callback.handleBidResponse(new FBAdBidResponse(placementId)));
    }
}
