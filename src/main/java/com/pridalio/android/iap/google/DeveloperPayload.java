/*
 * Carries the product type, the price in micros, the currency code and the user ID that travel
 * with a Google purchase. The payload round-trips as Base64 (NO_WRAP) of a JSON object with four
 * keys: toEncodedString writes it, and the String constructor decodes and parses it back through
 * the JSONObject constructor. New payloads are made through the builder, which checks every field
 * first; parsed ones take whatever values the JSON holds. Instances cannot be changed after
 * construction.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구글에서 제공하는 in-app billing 정보에 필요한 개발자 페이로드 클래스입니다.
 */
class DeveloperPayload {

    /**
     * These keys are shared by toJson and the JSONObject constructor, so a payload only parses
     * back if both sides use the same names.
     */
    private static final String PRODUCT_TYPE_KEY = "productType";
    private static final String PRICE_AMOUNT_MICROS_KEY = "priceAmountMicros";
    private static final String PRICE_CURRENCY_CODE_KEY = "priceCurrencyCode";
    private static final String USER_ID_KEY = "userId";

    @NonNull private final String productType;
    /**
     * Amount in millionths of the currency unit, for example 1990000 for 1.99; the builder accepts
     * only values above zero.
     */
    private final long priceAmountMicros;
    @NonNull private final String priceCurrencyCode;
    @NonNull private final String userId;

    private DeveloperPayload(@NonNull String productType,
                             long priceAmountMicros,
                             @NonNull String priceCurrencyCode,
                             @NonNull String userId) {
        this.productType = productType;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
    }

    /**
     * getString and getLong throw JSONException when a key is missing or cannot be converted, so
     * every one of the four keys must be present.
     */
    private DeveloperPayload(@NonNull JSONObject obj) throws JSONException {
        this(obj.getString(PRODUCT_TYPE_KEY),
             obj.getLong(PRICE_AMOUNT_MICROS_KEY),
             obj.getString(PRICE_CURRENCY_CODE_KEY),
             obj.getString(USER_ID_KEY));
    }

    /**
     * Decodes without line wrapping and turns the bytes into a String with the platform default
     * charset; bad Base64 fails inside Base64.decode, and bad JSON throws JSONException.
     */
    DeveloperPayload(@NonNull String payload) throws JSONException {
        this(new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP))));
    }

    @NonNull
    String getProductType() {
        return this.productType;
    }

    long getPriceAmountMicros() {
        return this.priceAmountMicros;
    }

    @NonNull
    String getPriceCurrencyCode() {
        return this.priceCurrencyCode;
    }

    @NonNull
    String getUserId() {
        return this.userId;
    }

    @NonNull
    String toEncodedString() throws JSONException {
        // This is the inverse of the String constructor: JSON text, bytes in the default charset,
        // then Base64 with no line breaks.
        return Base64.encodeToString(this.toJson().toString().getBytes(), Base64.NO_WRAP);
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        // putOpt skips null values, but all four fields are non-null, so every key is written.
        return new JSONObject()
                .putOpt(PRODUCT_TYPE_KEY, this.productType)
                .putOpt(PRICE_AMOUNT_MICROS_KEY, this.priceAmountMicros)
                .putOpt(PRICE_CURRENCY_CODE_KEY, this.priceCurrencyCode)
                .putOpt(USER_ID_KEY, this.userId);
    }

    @Nullable
    String toJsonString() {
        // Swallows the JSONException and returns null, so callers must handle a null string.
        String result = null;
        try {
            result = this.toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Nullable
    String toPrettyJsonString() {
        String result = null;
        try {
            // The same JSON as toJsonString, indented by two spaces, for readable logs.
            result = this.toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        // Shows "DeveloperPayload: null" if the JSON could not be built.
        return  "DeveloperPayload: " + toPrettyJsonString();
    }

    static DeveloperPayloadBuilder builder() {
        return new DeveloperPayloadBuilder();
    }

    static class DeveloperPayloadBuilder {

        @Nullable private String productType;
        /**
         * Starts at 0, which build rejects, so setPriceAmountMicros must be called before build.
         */
        private long priceAmountMicros;
        @Nullable private String priceCurrencyCode;
        @Nullable private String userId;

        private DeveloperPayloadBuilder() {
        }

        DeveloperPayloadBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        DeveloperPayloadBuilder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        DeveloperPayloadBuilder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        DeveloperPayloadBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Checks run in field order and stop at the first failure; a price of 0 or any negative
         * value throws IllegalArgumentException, and empty strings are rejected through Validate.
         */
        DeveloperPayload build() {
            Validate.notNullOrEmpty(this.productType, "Product type cannot be null or empty.");
            if (this.priceAmountMicros <= 0L) {
                throw new IllegalArgumentException("Price amount micros can not be less than zero.");
            }
            Validate.notNullOrEmpty(this.priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(this.userId, "User ID cannot be null or empty.");

            return new DeveloperPayload(
                    this.productType,
                    this.priceAmountMicros,
                    this.priceCurrencyCode,
                    this.userId);
        }
    }
}
