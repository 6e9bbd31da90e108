// Stand-in for Facebook Audience Network bidding's bid: for the placement asked, at a price of 1.
package com.facebook.bidding;

public class FBAdBidResponse {
    private final String placementId;

    FBAdBidResponse(String placementId) {
        this.placementId = placementId;
    }

    public boolean isSuccess() {
        return true;
    }

    public double getPrice() {
        return 1.0;
    }

    public String getCurrency() {
        return "USD";
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return "bid:" + placementId;
    }

    /**
     * Empty here, while the real response reports the auction result to the network.
     */
    public void notifyWin() {
    }

    public void notifyLoss() {
    }
}
