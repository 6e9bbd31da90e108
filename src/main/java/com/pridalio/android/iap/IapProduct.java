package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains general product information.
 */
public class IapProduct {

    /**
     * Package-private so that IapProductDetails writes the same key names for the shared product
     * fields.
     */
    static final String KEY_PRODUCT_ID = "productId";
    static final String KEY_PRODUCT_SEQUENCE = "productSequence";
    static final String KEY_PRODUCT_TYPE = "productType";
    static final String KEY_PRODUCT_TITLE = "productTitle";
    static final String KEY_PRODUCT_DESCRIPTION = "productDescription";
    static final String KEY_ACTIVATED = "activated";

    /**
     * Product ID registered in the store
     */
    @NonNull
    private final String productId;

    /**
     * Product sequence
     */
    @NonNull
    private final String productSequence;

    /**
     * Product type information.
     * See {@link IapProduct.ProductType} for available options
     */
    @NonNull
    private final String productType;

    /**
     * Product title information
     */
    @Nullable
    private final String productTitle;

    /**
     * Product description information
     */
    @Nullable
    private final String productDescription;

    /**
     * Product sales status information
     */
    private final boolean activated;

    /**
     * All construction paths end here and nothing is validated. Only Builder.build() enforces the
     * required fields.
     */
    private IapProduct(@NonNull String productId,
                       @NonNull String productSequence,
                       @NonNull String productType,
                       @Nullable String productTitle,
                       @Nullable String productDescription,
                       boolean activated) {
        this.productId = productId;
        this.productSequence = productSequence;
        this.productType = productType;
        this.productTitle = productTitle;
        this.productDescription = productDescription;
        this.activated = activated;
    }

    /**
     * Used by IapProductDetails to copy the base fields. The source is not re-validated.
     */
    IapProduct(@NonNull IapProduct otherProduct) {
        this(
            otherProduct.productId,
            otherProduct.productSequence,
            otherProduct.productType,
            otherProduct.productTitle,
            otherProduct.productDescription,
            otherProduct.activated);
    }

    /**
     * Package-private, and it skips the checks in Builder.build(), so callers inside the package
     * can create a product with missing required fields.
     */
    IapProduct(@NonNull Builder builder) {
        this(
            builder.productId,
            builder.productSequence,
            builder.productType,
            builder.productTitle,
            builder.productDescription,
            builder.activated);
    }

    /**
     * Returns Product ID registered in the store.
     *
     * @return Product ID registered in the store
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Returns the product sequence.
     *
     * @return Product sequence.
     */
    @NonNull
    public String getProductSequence() {
        return productSequence;
    }

    /**
     * Returns product type information.
     * See {@link IapProduct.ProductType} for available options
     *
     * @return Product type information. See {@link IapProduct.ProductType} for available options
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Returns product title information.
     *
     * @return Product title information.
     */
    @Nullable
    public String getProductTitle() {
        return productTitle;
    }

    /**
     * Returns product description information.
     *
     * @return Product description information.
     */
    @Nullable
    public String getProductDescription() {
        return productDescription;
    }

    /**
     * Returns product sales status information.
     *
     * @return Product sales status information.
     */
    public boolean isActivated() {
        return this.activated;
    }

    /**
     * Returns a {@link JSONObject} that contains the values set for this class.
     *
     * @return {@link JSONObject}
     * @throws JSONException If there is an error while creating JSONObject.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt drops null values, so a missing title or description leaves its key out of the
        // JSON entirely. activated is always written.
        return new JSONObject()
            .putOpt(KEY_PRODUCT_ID, productId)
            .putOpt(KEY_PRODUCT_SEQUENCE, productSequence)
            .putOpt(KEY_PRODUCT_TYPE, productType)
            .putOpt(KEY_PRODUCT_TITLE, productTitle)
            .putOpt(KEY_PRODUCT_DESCRIPTION, productDescription)
            .putOpt(KEY_ACTIVATED, activated);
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
        // Returns null on failure, and the indentation is two spaces per level.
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
        return "IapProduct: " + toJsonPrettyString();
    }

    /**
     * This class is responsible for creating {@link IapProduct} objects.
     */
    public static class Builder {

        private String productId;
        private String productSequence;
        private String productType;
        private String productTitle;
        private String productDescription;
        private boolean activated;

        /**
         * Seeds a builder from an existing product so that IapProductDetails.Builder can override
         * individual fields.
         */
        Builder(@NonNull IapProduct product) {
            this.productId = product.getProductId();
            this.productSequence = product.getProductSequence();
            this.productType = product.getProductType();
            this.productTitle = product.getProductTitle();
            this.productDescription = product.getProductDescription();
            this.activated = product.isActivated();
        }

        /**
         * A builder created here starts with activated set to false, and every string field starts
         * as null.
         */
        public Builder() {
        }

        /**
         * Sets default product data.
         *
         * @param productId registered in the store.
         * @return {@link IapProduct.Builder} instance of Builder.
         */
        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Sets product sequence.
         *
         * @param productSequence product sequence.
         * @return {@link IapProduct.Builder} instance of Builder.
         */
        @NonNull
        public Builder setProductSequence(@NonNull String productSequence) {
            this.productSequence = productSequence;
            return this;
        }

        /**
         * Sets product type information.
         * See {@link IapProduct.ProductType} for available options.
         *
         * @param productType product type information.
         * @return {@link IapProduct.Builder} instance of Builder.
         */
        @NonNull
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Sets product title information.
         *
         * @param productTitle title registered in the store.
         * @return {@link IapProduct.Builder} instance of Builder.
         */
        @NonNull
        public Builder setProductTitle(@NonNull String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        /**
         * Sets product description information.
         *
         * @param productDescription descriptions registered in the store.
         * @return {@link IapProduct.Builder} instance of Builder.
         */
        @NonNull
        public Builder setProductDescription(@NonNull String productDescription) {
            this.productDescription = productDescription;
            return this;
        }

        /**
         * Sets product sales status information.
         *
         * @param activated product sales status.
         * @return {@link IapProduct.Builder} instance of Builder.
         */
        @NonNull
        public Builder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        /**
         * Builds a new {@link IapProduct} instance.
         *
         * @return {@link IapProduct}
         */
        public IapProduct build() {
            // Only the ID, sequence and type are required. Title and description may stay null,
            // and activated is never checked.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productSequence, "Product sequence cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");

            return new IapProduct(this);
        }
    }

    /**
     * SOURCE retention means these are only string constants. Nothing at runtime restricts
     * productType to them, and they are compared as exact strings.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        /**
         * Auto-renewable subscription
         */
        String AUTO_RENEWABLE = "AUTO_RENEWABLE";
        /**
         * Consumable
         */
        String CONSUMABLE = "CONSUMABLE";
        /**
         * Non-consumable
         */
        String NON_CONSUMABLE = "NON_CONSUMABLE";
        /**
         * Non-renewable subscription
         */
        String NON_RENEWABLE = "NON_RENEWABLE";
    }
}
