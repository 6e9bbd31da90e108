package com.pridalio.android.iap.google.billing.api;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {

    /**
     * Parsed once at construction so the getters only read fields; the raw string is kept
     * separately for equals, hashCode and toString.
     */
    private final JSONObject details;
    private final String json;

    /**
     * Creates SkuDetails from the JSON string.
     *
     * @param jsonSkuDetails JSON
     * @throws JSONException if the parsing of the JSON fails
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // Equality uses this exact text, so two listings with the same fields but different key
        // order or whitespace are not equal.
        this.json = jsonSkuDetails;
        this.details = new JSONObject(jsonSkuDetails);
    }

    public String getProductId() {
        return details.optString("productId");
    }

    /**
     * Get the product type of the product.
     */
    public String getType() {
        return details.optString("type");
    }

    /**
     * Get the formatted price of the product.
     */
    public String getPrice() {
        return details.optString("price");
    }

    /**
     * Get the price of the product in micro-units.
     *
     * @return price in micro-units.
     * @see #getPriceCurrencyCode()
     */
    public long getPriceAmountMicros() {
        // optLong gives 0 when the key is missing or not numeric. 1,990,000 micros is 1.99 in the
        // currency from getPriceCurrencyCode().
        return details.optLong("price_amount_micros");
    }

    /**
     * Get the currency code for price.
     */
    public String getPriceCurrencyCode() {
        return details.optString("price_currency_code");
    }

    /**
     * Get the product title.
     */
    public String getTitle() {
        return details.optString("title");
    }

    /**
     * Get the product description.
     */
    public String getDescription() {
        return details.optString("description");
    }

    /**
     * Returns the subscription period. Returns an empty string if it is not set.
     */
    public String getSubscriptionPeriod() {
        return details.optString("subscriptionPeriod");
    }

    /**
     * Returns the trial period. Returns an empty string if it is not set.
     */
    public String getFreeTrialPeriod() {
        return details.optString("freeTrialPeriod");
    }

    /**
     * Returns the formatted introductory price of a subscription. Returns an empty string if it is not set.
     */
    public String getIntroductoryPrice() {
        return details.optString("introductoryPrice");
    }

    /**
     * Returns the introductory price of a subscription in micros. Returns an empty string if it is not set.
     */
    public String getIntroductoryPriceAmountMicros() {
        // This is optString, not a number: the caller parses it and must handle the empty string
        // returned when the key is absent.
        return details.optString("introductoryPriceAmountMicros");
    }

    /**
     * Returns the billing period of the introductory price. Returns an empty string if it is not set.
     */
    public String getIntroductoryPricePeriod() {
        return details.optString("introductoryPricePeriod");
    }

    /**
     * Returns the number of subscription billing periods for the introductory price.
     * Returns an empty string if it is not set.
     */
    public String getIntroductoryPriceCycles() {
        return details.optString("introductoryPriceCycles");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SkuDetails that = (SkuDetails) o;

        return TextUtils.equals(json, that.json);
    }

    @Override
    public int hashCode() {
        // Derived from the same raw string as equals, so equal objects always share a hash code.
        return json.hashCode();
    }

    /**
     * Pairs a billing response code with the listings it returned; the list is stored and returned
     * as passed, not copied.
     */
    static class SkuDetailsResult {
        private List<SkuDetails> items;
        private int responseCode;

        SkuDetailsResult(int responseCode, List<SkuDetails> items) {
            this.items = items;
            this.responseCode = responseCode;
        }

        List<SkuDetails> getItems() {
            return items;
        }

        int getResponseCode() {
            return responseCode;
        }
    }
}
