/*
 * Holds one purchase as its raw JSON text and signature, parsing the JSON once in the constructor
 * so that each accessor reads a single field by name. Absent fields yield the opt-getter defaults:
 * an empty string, 0 or false. Equality compares the raw text and signature, and PurchasesResult
 * pairs a response code with a purchase list.
 */
package com.pridalio.android.iap.google.billing.api;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject jsonObject;

    /**
     * The text is parsed eagerly, so invalid JSON throws JSONException here and no Purchase is
     * created from it.
     */
    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.jsonObject = new JSONObject(json);
    }

    public String getOrderId() {
        return jsonObject.optString("orderId");
    }

    public String getPackageName() {
        return jsonObject.optString("packageName");
    }

    public String getProductId() {
        return jsonObject.optString("productId");
    }

    public long getPurchaseTime() {
        return jsonObject.optLong("purchaseTime");
    }

    public String getToken() {
        // Returns "token" if present, otherwise "purchaseToken", and an empty string when both are
        // absent.
        return jsonObject.optString("token", jsonObject.optString("purchaseToken"));
    }

    public boolean isAutoRenewing() {
        return jsonObject.optBoolean("autoRenewing");
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return jsonObject.optString("developerPayload");
    }

    public String toString() {
        return "Purchase. Json: " + json;
    }

    /**
     * Equal only when both the raw JSON string and the signature match as text, so the same fields
     * in a different key order are unequal; TextUtils.equals treats two nulls as equal.
     */
    public boolean equals(Object obj) {
        boolean value = true;
        if (this == obj) {
            value = true;
        } else {
            if (!(obj instanceof Purchase)) {
                value = false;
            } else {
                Purchase target = (Purchase)obj;
                if (!TextUtils.equals(json, target.getOriginalJson()) || !TextUtils.equals(signature, target.getSignature())) {
                    value = false;
                }
            }
        }

        return value;
    }

    /**
     * Based on json alone; equal purchases always share json, so their hashes agree.
     */
    public int hashCode() {
        return json.hashCode();
    }

    public static class PurchasesResult {
        private int responseCode;
        private List<Purchase> purchases;

        /**
         * Package-private; the list is stored as passed and may be null.
         */
        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.purchases = purchases;
            this.responseCode = responseCode;
        }

        public int getResponseCode() {
            return this.responseCode;
        }

        public List<Purchase> getPurchases() {
            return this.purchases;
        }
    }
}
