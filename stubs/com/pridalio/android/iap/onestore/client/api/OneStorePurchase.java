// Stand-in for the ONE store billing library's purchase (part of the ONE store boundary, see
// BillingServiceClient): the store's purchase JSON and its signature, as the stand-in store writes
// them.
package com.pridalio.android.iap.onestore.client.api;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStorePurchase {
    private final String purchaseData;
    private final String signature;
    private final JSONObject json;

    public OneStorePurchase(String purchaseData, String signature) throws JSONException {
        this.json = new JSONObject(purchaseData);
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPaymentId() {
        return json.optString("orderId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getPurchaseSignature() {
        return signature;
    }

    public String getReceipt() {
        return purchaseData;
    }

    @Override
    public String toString() {
        return "OneStorePurchase: " + purchaseData;
    }
}
