/*
 * Holds the reservation fields, read once from a reservation result JSON object into final string
 * fields.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationInfo {

    @NonNull
    private final String packageName;
    @NonNull
    private final String paymentSequence;
    @NonNull
    private final String productId;
    @NonNull
    private final String productSequence;
    @NonNull
    private final String accessToken;

    ReservationInfo(@NonNull final JSONObject jsonObject) throws JSONException {
        // Only appId is optional and becomes an empty string when absent; the other four use
        // getString, which throws JSONException for a missing key, so a result lacking any of them
        // yields no ReservationInfo.
        this.packageName = jsonObject.optString("appId");
        this.paymentSequence = jsonObject.getString("paymentSeq");
        this.productId = jsonObject.getString("productId");
        this.productSequence = jsonObject.getString("productSeq");
        this.accessToken = jsonObject.getString("accessToken");
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductSequence() {
        return productSequence;
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }
}
