package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class that contains payment details.
 */
public class IapPurchase {

    /**
     * These names become the JSON keys in toJsonObject(), so renaming one changes the serialized
     * output.
     */
    private static final String KEY_PAYMENT_ID = "paymentId";
    private static final String KEY_PAYMENT_SEQUENCE = "paymentSequence";
    private static final String KEY_ORIGINAL_PAYMENT_ID = "originalPaymentId";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PRICE = "price";
    private static final String KEY_PRICE_CURRENCY_CODE = "priceCurrencyCode";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_PURCHASE_TYPE = "purchaseType";
    private static final String KEY_PURCHASE_TIME = "purchaseTime";
    private static final String KEY_EXPIRY_TIME = "expiryTime";

    /**
     * The transaction ID stored in the store
     */
    @Nullable
    private final String paymentId;

    /**
     * The original receipt ID for subscription purchases.
     */
    @Nullable
    private final String originalPaymentId;

    /**
     * Payment sequence
     */
    @NonNull
    private final String paymentSequence;

    /**
     * Product ID registered in the store
     */
    @NonNull
    private final String productId;

    /**
     * Product type information
     */
    @NonNull
    private final String productType;

    /**
     * User ID
     */
    @NonNull
    private final String userId;

    /**
     * Price of the product
     */
    private final float price;

    /**
     * ISO 4217 Currency code for price
     */
    @NonNull
    private final String priceCurrencyCode;

    /**
     * Value issued after purchase.
     */
    @Nullable
    private final String accessToken;

    /**
     * Purchase type information.
     * See {@link IapPurchase.PurchaseType} for available options.
     */
    @Nullable
    private final String purchaseType;

    /**
     * Purchase time information.
     */
    private final long purchaseTime;

    /**
     * Purchase expiry time information.
     */
    private final long expiryTime;

    /**
     * This class cannot be initialized directly.
     * The builder is used to create a new instance.
     *
     * @param builder builder object that contains all the required arguments.
     */
    private IapPurchase(@NonNull Builder builder) {
        // Values are copied without checks. Only Builder.build() enforces the required fields.
        this.paymentId = builder.paymentId;
        this.originalPaymentId = builder.originalPaymentId;
        this.paymentSequence = builder.paymentSequence;
        this.productId = builder.productId;
        this.productType = builder.productType;
        this.userId = builder.userId;
        this.price = builder.price;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.accessToken = builder.accessToken;
        this.purchaseType = builder.purchaseType;
        this.purchaseTime = builder.purchaseTime;
        this.expiryTime = builder.expiryTime;
    }

    /**
     * Gets the transaction ID of the IAP product.
     *
     * @return The transaction ID stored in the store.
     */
    @Nullable
    public String getPaymentId() {
        return paymentId;
    }

    /**
     * Gets the original receipt ID for subscription purchases.
     *
     * @return The original receipt ID for subscription purchases.
     */
    @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
    @Nullable
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    /**
     * Gets the payment sequence.
     *
     * @return Payment sequence.
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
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
     * Gets the product type of the IAP product.
     *
     * @return Product type information.
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Gets the User ID
     *
     * @return User ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Gets price of the product
     *
     * @return Price of the product.
     */
    public float getPrice() {
        return price;
    }

    /**
     * Gets currency code for price.
     *
     * @return ISO 4217 Currency code for price
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * Gets the access token.
     *
     * @return Access token value.
     */
    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Gets the purchase type of the IAP product.
     *
     * @return Purchase type information.
     */
    @Nullable
    public String getPurchaseType() {
        return purchaseType;
    }

    /**
     * Gets the purchase time information.
     *
     * @return Purchase time information.
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Gets the purchase expiry time information.
     *
     * @return Purchase expiry time information.
     */
    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * Returns a {@link JSONObject} that contains the values set for this class.
     *
     * @return {@link JSONObject}
     * @throws JSONException If there is an error while creating JSONObject.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt drops null values, so a missing paymentId, originalPaymentId, accessToken or
        // purchaseType leaves its key out. price, purchaseTime and expiryTime are always written,
        // as 0 when never set.
        return new JSONObject()
            .putOpt(KEY_PAYMENT_ID, paymentId)
            .putOpt(KEY_PAYMENT_SEQUENCE, paymentSequence)
            .putOpt(KEY_ORIGINAL_PAYMENT_ID, originalPaymentId)
            .putOpt(KEY_PRODUCT_ID, productId)
            .putOpt(KEY_PRODUCT_TYPE, productType)
            .putOpt(KEY_USER_ID, userId)
            .putOpt(KEY_PRICE, price)
            .putOpt(KEY_PRICE_CURRENCY_CODE, priceCurrencyCode)
            .putOpt(KEY_ACCESS_TOKEN, accessToken)
            .putOpt(KEY_PURCHASE_TYPE, purchaseType)
            .putOpt(KEY_PURCHASE_TIME, purchaseTime)
            .putOpt(KEY_EXPIRY_TIME, expiryTime);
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
        // If toJsonPrettyString() returns null, string concatenation yields "IapPurchase: null".
        return "IapPurchase: " + toJsonPrettyString();
    }

    /**
     * Creates a builder for this class.
     *
     * @return A new Builder
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A {@link IapPurchase} builder class
     * that creates a {@link IapPurchase} instance.
     */
    public static class Builder {

        private String paymentId;
        private String originalPaymentId;
        private String paymentSequence;
        private String productId;
        private String productType;
        private String userId;
        /**
         * Defaults to 0, and build() does not check it, so a purchase with no price set is
         * accepted.
         */
        private float price;
        private String priceCurrencyCode;
        private String accessToken;
        private String purchaseType;
        /**
         * Both times default to 0 when not set, and build() checks neither.
         */
        private long purchaseTime;
        private long expiryTime;

        /**
         * Private, so newBuilder() is the only way to obtain a builder.
         */
        private Builder() {
        }

        /**
         * Sets the transaction ID of the IAP product.
         *
         * @param paymentId the transaction ID stored in the store.
         * @return A Builder instance.
         */
        @SuppressWarnings({"UnusedReturnValue", "unused", "RedundantSuppression"})
        @NonNull
        public Builder setPaymentId(@NonNull String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        /**
         * Sets the original receipt ID for subscription purchases.
         *
         * @param originalPaymentId the original receipt ID for subscription purchases.
         * @return A Builder instance.
         */
        @SuppressWarnings({"UnusedReturnValue", "unused", "RedundantSuppression"})
        @NonNull
        public Builder setOriginalPaymentId(@Nullable String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        /**
         * Sets the payment sequence.
         *
         * @param paymentSequence payment sequence.
         * @return A Builder instance.
         */
        @NonNull
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * Sets the product ID registered in the store.
         *
         * @param productId Product ID registered in the store.
         * @return A Builder instance.
         */
        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Sets the product type information of the IAP product.
         *
         * @param productType product type information of the IAP product.
         * @return A Builder instance.
         */
        @NonNull
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Sets the User ID.
         *
         * @param userId User ID.
         * @return A Builder instance.
         */
        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Sets the price of the product.
         *
         * @param price price of the product.
         * @return A Builder instance.
         */
        @NonNull
        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        /**
         * Sets currency code for price.
         *
         * @param priceCurrencyCode ISO 4217 Currency code for price
         * @return A Builder instance.
         */
        @NonNull
        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            // build() requires a non-null value here but, unlike the other required strings,
            // accepts an empty one.
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * Sets the access token.
         *
         * @param accessToken Access token.
         * @return A Builder instance.
         */
        @NonNull
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Sets purchase type information.
         *
         * @param purchaseType purchase type information.
         * @return A Builder instance.
         */
        @NonNull
        public Builder setPurchaseType(@Nullable String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        /**
         * Sets purchase time information.
         *
         * @param purchaseTime purchase time information.
         * @return A Builder instance.
         */
        @NonNull
        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        /**
         * Sets purchase expiry time information.
         *
         * @param expiryTime purchase expiry time information.
         * @return A Builder instance.
         */
        @SuppressWarnings({"UnusedReturnValue", "RedundantSuppression"})
        @NonNull
        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        /**
         * Builds a new {@link IapPurchase} instance.
         *
         * @return {@link IapPurchase}
         */
        public IapPurchase build() {
            // paymentId, originalPaymentId, accessToken, purchaseType, price and both times are
            // not required and may remain unset.
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNull(priceCurrencyCode, "Price currency code cannot be null.");

            return new IapPurchase(this);
        }
    }

    /**
     * SOURCE retention means these are plain string constants with no runtime check. They are
     * mixed case, unlike ProductType, so comparisons must match exactly.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseType {
        String PROMO = "Promo";
        String TEST = "Test";
    }
}
