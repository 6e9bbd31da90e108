/*
 * Immutable inputs for a purchase verification: product ID, optional payment sequence, purchase
 * data, optional signature, price, currency, user ID and country. Builder gathers them in mutable
 * fields, and build validates the required ones before creating a new instance, so the builder can
 * be reused. The payment sequence has two getters and two setters that share one field.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

public class VerificationParams {

    /**
     * Nullable and never validated; stays null unless setPaymentSeq or setPaymentSequence is
     * called.
     */
    @Nullable
    private final String paymentSeq;
    @NonNull
    private final String productId;
    @NonNull
    private final String purchaseData;
    /**
     * Optional like paymentSeq; build accepts a null signature.
     */
    @Nullable
    private final String purchaseSignature;
    private final float price;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String userId;
    @NonNull
    private final String countryCode;

    /**
     * productId comes before paymentSeq here, while the fields are declared the other way round;
     * build passes the arguments in this parameter order.
     */
    private VerificationParams(@NonNull final String productId,
                               @Nullable final String paymentSeq,
                               @NonNull final String purchaseData,
                               @Nullable final String purchaseSignature,
                               final float price,
                               @NonNull final String priceCurrencyCode,
                               @NonNull final String userId,
                               @NonNull final String countryCode) {
        this.paymentSeq = paymentSeq;
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.purchaseSignature = purchaseSignature;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
        this.countryCode = countryCode;
    }

    @Nullable
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Reads the same field as getPaymentSeq, so the two getters always agree.
     */
    @Nullable
    public String getPaymentSequence() {
        return paymentSeq;
    }

    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    @Nullable
    public String getPurchaseSignature() {
        return purchaseSignature;
    }

    public float getPrice() {
        return price;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    public String getCountryCode() {
        return countryCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        @Nullable
        private String productId;
        @Nullable
        private String paymentSeq;
        @Nullable
        private String purchaseData;
        @Nullable
        private String purchaseSignature;
        /**
         * Defaults to 0 when setPrice is never called, and build does not check it.
         */
        private float price;
        @Nullable
        private String priceCurrencyCode;
        @Nullable
        private String userId;
        @Nullable
        private String countryCode;

        private Builder() {

        }

        public Builder setPaymentSeq(@NonNull final String paymentSeq) {
            this.paymentSeq = paymentSeq;

            return this;
        }

        public Builder setProductId(@NonNull final String productId) {
            this.productId = productId;

            return this;
        }

        /**
         * Writes the same field as setPaymentSeq, so whichever of the two is called last wins; for
         * example setPaymentSeq("a") followed by setPaymentSequence("b") leaves "b".
         */
        public Builder setPaymentSequence(@NonNull final String paymentSequence) {
            this.paymentSeq = paymentSequence;

            return this;
        }

        public Builder setPurchaseData(@NonNull final String purchaseData) {
            this.purchaseData = purchaseData;

            return this;
        }

        public Builder setPurchaseSignature(@NonNull final String purchaseSignature) {
            this.purchaseSignature = purchaseSignature;

            return this;
        }

        public Builder setPrice(final float price) {
            this.price = price;

            return this;
        }

        public Builder setPriceCurrencyCode(@NonNull final String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;

            return this;
        }

        public Builder setUserId(@NonNull final String userId) {
            this.userId = userId;

            return this;
        }

        public Builder setCountryCode(@NonNull final String countryCode) {
            this.countryCode = countryCode;

            return this;
        }

        public VerificationParams build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null.");
            // purchaseData and priceCurrencyCode get only Validate.notNull, unlike the
            // notNullOrEmpty checks on productId, userId and countryCode; paymentSeq,
            // purchaseSignature and price are not checked.
            Validate.notNull(purchaseData, "Purchase data cannot be null.");
            Validate.notNull(priceCurrencyCode, "Price currency code cannot be null.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(countryCode, "Country code cannot be null or empty.");

            // Seven of the eight arguments are Strings, so a swapped pair here would still
            // compile; keep the order of the private constructor.
            return new VerificationParams(productId, paymentSeq, purchaseData, purchaseSignature, price, priceCurrencyCode, userId, countryCode);
        }
    }
}
