/*
 * Wraps one purchase record received as JSON, exposing its fields through getters that read the
 * stored JSONObject on each call. The string constructor parses the text and delegates to the
 * JSONObject one, which also captures the text form used by equals, hashCode and toString.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobillPurchase {

    private final String jsonString;
    private final JSONObject json;

    MobillPurchase(@NonNull final JSONObject jsonPurchaseInfo) {
        this.jsonString = jsonPurchaseInfo.toString();
        this.json = jsonPurchaseInfo;
    }

    MobillPurchase(@NonNull final String jsonPurchaseInfo) throws JSONException {
        this(new JSONObject(jsonPurchaseInfo));
    }

    /**
     * The package name is stored under the server key "appId"; string getters return an empty
     * string when their key is missing.
     */
    public String getPackageName() {
        return json.optString("appId");
    }

    public String getUserId() {
        return json.optString("userId");
    }

    public String getPaymentSequence() {
        return json.optString("paymentSeq");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("productType");
    }

    public String getPaymentId() {
        return json.optString("paymentId");
    }

    public String getOriginalPaymentId() {
        return json.optString("originalPaymentId");
    }

    public String getAccessToken() {
        return json.optString("accessToken");
    }

    /**
     * optDouble returns NaN for a missing or non-numeric price, and the float cast keeps NaN; a
     * stored 1.1 comes back as the nearest float, 1.1f.
     */
    public float getPrice() {
        return (float) json.optDouble("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("currency");
    }

    public String getPurchaseType() {
        return json.optString("specialPurchaseType");
    }

    /**
     * Millisecond value read from "purchaseTimeMillis"; optLong gives 0 when the key is absent,
     * and the expiry time uses the same default.
     */
    public long getPurchaseTime() {
        return json.optLong("purchaseTimeMillis");
    }

    public long getExpiryTime() {
        return json.optLong("expiryTimeMillis");
    }

    private String getMarketId() {
        return json.optString("marketId");
    }

    /**
     * Returns null if JSON serialization throws, after printing the stack trace.
     */
    public String toJsonString(final int indentSpaces) {
        String jsonString = null;
        try {
            jsonString = json.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    @Override
    public int hashCode() {
        return jsonString.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final MobillPurchase purchase = (MobillPurchase) obj;
        return TextUtils.equals(jsonString, purchase.jsonString);
    }

    @Override
    public String toString() {
        return "MobillPurchase: " + jsonString;
    }
}
