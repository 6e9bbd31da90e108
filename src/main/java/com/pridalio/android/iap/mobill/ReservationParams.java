/*
 * Immutable set of inputs for a purchase reservation: product ID, price, currency code, user ID
 * and country code. Builder collects them in mutable fields, and build creates a new instance
 * after validating the four strings, so one builder can produce several independent objects.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

public class ReservationParams {

    @NonNull
    private final String productId;
    @NonNull
    private final float price;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String userId;
    @NonNull
    private final String countryCode;

    /**
     * Reached only from Builder.build, the one place where the string fields are checked.
     */
    private ReservationParams(@NonNull final String productId,
                              final float price,
                              @NonNull final String priceCurrencyCode,
                              @NonNull final String userId,
                              @NonNull final String countryCode) {
        this.productId = productId;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
        this.countryCode = countryCode;
    }

    @NonNull
    public String getProductId() {
        return productId;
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

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        @Nullable
        private String productId;
        /**
         * Defaults to 0 when setPrice is never called; build does not check it, so a missing price
         * passes as 0.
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

        public Builder setProductId(@NonNull final String productId) {
            this.productId = productId;

            return this;
        }

        /**
         * Accepts any float, including negative values or NaN.
         */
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

        /**
         * Only the string fields are checked with Validate.notNullOrEmpty, productId first and
         * countryCode last; price is passed through unchanged.
         */
        public ReservationParams build() {
            Validate.notNullOrEmpty(productId, "ProductId cannot be null or empty.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(countryCode, "Country code cannot be null or empty.");

            // The argument order must match the constructor, since four of the five arguments are
            // Strings and a swap would still compile.
            return new ReservationParams(productId, price, priceCurrencyCode, userId, countryCode);
        }
    }

}
