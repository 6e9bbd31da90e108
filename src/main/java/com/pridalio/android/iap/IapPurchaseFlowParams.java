package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parameter class used in purchase flow.
 */
public class IapPurchaseFlowParams {

    private static final String KEY_PRODUCT_ID = "productId";

    /**
     * Product ID registered in the store.
     */
    private final String productId;

    /**
     * productId is non-null here only because build() checked it. Nothing else enforces it.
     */
    private IapPurchaseFlowParams(@NonNull Builder builder) {
        this.productId = builder.productId;
    }

    /**
     * Gets the product id of the IAP product.
     *
     * @return Product ID registered in the store.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Returns a {@link JSONObject} that contains the values set for this class.
     *
     * @return {@link JSONObject}
     * @throws JSONException If there is an error while creating JSONObject.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // productId is the only field written to the JSON output.
        return new JSONObject()
            .putOpt(KEY_PRODUCT_ID, productId);
    }

    /**
     * Returns a {@link JSONObject} represented as a string,
     * with minimal whitespace.
     *
     * @return {@link String}
     */
    @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
    @Nullable
    public String toJsonString() {
        // Returns null after printing the stack trace when building the JSON fails.
        try {
            return toJsonObject()
                .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a {@link JSONObject} represented as a pretty-printed string.
     *
     * @return {@link String}
     */
    @Nullable
    public String toJsonPrettyString() {
        try {
            final int indentationLevel = 2;
            return toJsonObject()
                .toString(indentationLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @NonNull
    @Override
    public String toString() {
        // If toJsonPrettyString() returns null, string concatenation yields
        // "IapPurchaseFlowParams: null".
        return "IapPurchaseFlowParams: " + toJsonPrettyString();
    }

    /**
     * Creates a builder for this class.
     *
     * @return A new {@link Builder}
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A {@link IapPurchaseFlowParams} builder class that creates a {@link IapPurchaseFlowParams} instance.
     */
    public static class Builder {

        /**
         * This builder has an implicit public constructor, so new Builder() works as well as
         * newBuilder().
         */
        private String productId;

        /**
         * Sets payable product ID for in-app billing.
         *
         * @param productId Product ID.
         * @return A {@link Builder} instance.
         */
        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Builds a new {@link IapPurchaseFlowParams} instance.
         *
         * @return {@link IapPurchaseFlowParams}
         */
        public IapPurchaseFlowParams build() {
            // An empty product ID is rejected as well as null.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");

            return new IapPurchaseFlowParams(this);
        }
    }
}
