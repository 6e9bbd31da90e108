/*
 * Holds the inputs of one purchase flow, which a Builder writes straight into a single instance
 * and hands out from build(); any field left unset stays null.
 */
package com.pridalio.android.iap.google.billing.api;

import android.support.annotation.Nullable;

/**
 * Parameters of a purchase flow: the product, its store type and the developer payload that comes
 * back inside the purchase.
 */
public class PurchaseFlowParams {
    private String productId;
    private String productType;
    private String developerPayload;

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * The product that this purchase replaces. Nothing sets one, so it is always null.
     */
    @Nullable
    public String getOldSku() {
        return null;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The builder owns one params object from the start, and build() returns that same object.
         * A setter called after build() therefore still changes the params already handed out, and
         * repeated build() calls return the same instance.
         */
        private final PurchaseFlowParams params = new PurchaseFlowParams();

        public Builder setProductId(String productId) {
            params.productId = productId;
            return this;
        }

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        public PurchaseFlowParams build() {
            return params;
        }
    }
}
