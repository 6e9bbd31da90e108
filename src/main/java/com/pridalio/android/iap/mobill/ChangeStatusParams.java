/*
 * Carries the three string values for a purchase status change request: a payment sequence, one of
 * the status strings and an access token. Values are set only through Builder, whose setters write
 * straight into the single instance that build returns after checking each field with
 * Validate.notNullOrEmpty.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

import com.pridalio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChangeStatusParams {

    /**
     * Status strings for the purchaseStatus value; with SOURCE retention the annotation is dropped
     * from class files, and setPurchaseStatus accepts any string.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseStatus {
        String ITEM_FETCH_FAIL = "ITEM_FETCH_FAIL";
        String USER_CLOSE = "USER_CLOSE";
        String VERIFY_COMPLETED = "VERIFY_COMPLETED";
    }

    private String paymentSequence;
    private String purchaseStatus;
    private String accessToken;

    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @NonNull
    public String getPurchaseStatus() {
        return purchaseStatus;
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Created together with the builder; every setter mutates it, and build returns this same
         * object rather than a fresh copy.
         */
        private final ChangeStatusParams params = new ChangeStatusParams();

        private Builder() {

        }

        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            params.paymentSequence = paymentSequence;

            return this;
        }

        public Builder setPurchaseStatus(@NonNull String status) {
            params.purchaseStatus = status;

            return this;
        }

        public Builder setAccessToken(@NonNull String accessToken) {
            params.accessToken = accessToken;

            return this;
        }

        public ChangeStatusParams build() {
            Validate.notNullOrEmpty(params.paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(params.purchaseStatus, "Purchase status cannot be null or empty.");
            Validate.notNullOrEmpty(params.accessToken, "Access token cannot be null or empty.");

            return params;
        }
    }
}
