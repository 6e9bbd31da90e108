package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class containing details of products retrieved from the store.
 */
public class IapProductDetails extends IapProduct {

    // Fields for product details
    private static final String KEY_PRICE_AMOUNT_MICROS = "priceAmountMicros";
    /**
     * Keys for the detail fields are appended after the IapProduct keys in toJsonObject().
     */
    private static final String KEY_PRICE = "price";
    private static final String KEY_PRICE_CURRENCY_CODE = "priceCurrencyCode";
    private static final String KEY_LOCALIZED_PRICE = "localizedPrice";
    private static final String KEY_SUBSCRIPTION_PERIOD = "subscriptionPeriod";
    private static final String KEY_FREE_TRIAL_PERIOD = "freeTrialPeriod";

    /**
     * Price(microunits) of the onetime purchase product or the initial price of the subscription product
     */
    private final long priceAmountMicros;

    /**
     * Price of the onetime purchase product or the initial price of the subscription product
     */
    private final float price;

    /**
     * ISO 4217 Currency code for price.
     */
    @NonNull
    private final String priceCurrencyCode;

    /**
     * Localized price of the item in the requested currency.
     */
    @NonNull
    private final String localizedPrice;

    /**
     * The billing period for the subscription.
     */
    @Nullable
    private final String subscriptionPeriod;

    /**
     * Length of the free trial period for a subscription product.
     */
    @Nullable
    private final String freeTrialPeriod;

    /**
     * Null when no extras were supplied. Extras are never included in the JSON output.
     */
    private Map<String, Object> extras;

    /**
     * Package-private; instances are normally created through Builder.build(), which validates
     * price and product fields first.
     */
    IapProductDetails(@NonNull IapProduct product,
                      long priceAmountMicros,
                      float price,
                      @NonNull String priceCurrencyCode,
                      @NonNull String localizedPrice,
                      @Nullable String subscriptionPeriod,
                      @Nullable String freeTrialPeriod,
                      @Nullable Map<String, Object> extras) {
        // Copies the base product fields through the IapProduct copy constructor.
        super(product);

        this.priceAmountMicros = priceAmountMicros;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.localizedPrice = localizedPrice;
        this.subscriptionPeriod = subscriptionPeriod;
        this.freeTrialPeriod = freeTrialPeriod;

        // Copies the map so that later putExtra calls on the builder do not affect this instance.
        // The value objects themselves are shared, not copied.
        if (extras != null) {
            this.extras = new HashMap<>(extras);
        }
    }

    /**
     * Returns Price(microunits) of the onetime purchase product
     * or the initial price of the subscription product.
     *
     * @return Price(microunits) of the onetime purchase product
     * or the initial price of the subscription product.
     */
    @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * Returns price of the one-time purchase product or the initial price of the subscription product.
     *
     * @return Price of the one-time purchase product or the initial price of the subscription product.
     */
    @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
    public float getPrice() {
        return price;
    }

    /**
     * Returns ISO 4217 Currency code for price
     *
     * @return ISO 4217 Currency code for price.
     */
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * Returns localized price of the item in the requested currency.
     *
     * @return Localized price of the item in the requested currency.
     */
    public String getLocalizedPrice() {
        return localizedPrice;
    }

    /**
     * Returns the billing period for the subscription.
     *
     * @return The billing period for the subscription.
     */
    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    /**
     * Returns Length of the free trial period for a subscription product.
     *
     * @return Length of the free trial period for a subscription product.
     */
    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    /**
     * Called to get any extra data associated with this object.
     *
     * @param key The name of the extra data being obtained.
     * @return the value associated with the name, or null
     */
    @Nullable
    @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
    public Object getExtra(@NonNull String key) {
        // Returns null both when no extras exist and when the key is absent.
        if (extras == null) {
            return null;
        }

        return extras.get(key);
    }

    /**
     * Returns a {@link JSONObject} that contains the values set for this class.
     *
     * @return {@link JSONObject}
     * @throws JSONException If there is an error while creating JSONObject.
     */
    @NonNull
    @Override
    public JSONObject toJsonObject() throws JSONException {
        // The base fields are written again here instead of calling super.toJsonObject(), so a
        // field added to IapProduct must also be added here. Android's JSONObject throws
        // JSONException for a NaN or infinite number, so such a price makes this method throw.
        return new JSONObject()
            .putOpt(KEY_PRODUCT_ID, getProductId())
            .putOpt(KEY_PRODUCT_SEQUENCE, getProductSequence())
            .putOpt(KEY_PRODUCT_TYPE, getProductType())
            .putOpt(KEY_PRODUCT_TITLE, getProductTitle())
            .putOpt(KEY_PRODUCT_DESCRIPTION, getProductDescription())
            .putOpt(KEY_ACTIVATED, isActivated())
            .putOpt(KEY_PRICE_AMOUNT_MICROS, priceAmountMicros)
            .putOpt(KEY_PRICE, price)
            .putOpt(KEY_PRICE_CURRENCY_CODE, priceCurrencyCode)
            .putOpt(KEY_LOCALIZED_PRICE, localizedPrice)
            .putOpt(KEY_SUBSCRIPTION_PERIOD, subscriptionPeriod)
            .putOpt(KEY_FREE_TRIAL_PERIOD, freeTrialPeriod);
    }

    /**
     * Returns a {@link JSONObject} represented as a string,
     * with minimal whitespace.
     *
     * @return {@link String}
     */
    @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
    @Nullable
    @Override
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
    @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
    @Nullable
    @Override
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
        return "IapProductDetails: " + toJsonPrettyString();
    }

    /**
     * {@link IapProductDetails} builder class.
     */
    public static class Builder {

        /**
         * Both price fields start at zero, which build() rejects, so both must be set explicitly.
         */
        private long priceAmountMicros;
        private float price;
        private String priceCurrencyCode;
        private String localizedPrice;
        private String subscriptionPeriod;
        private String freeTrialPeriod;
        private Map<String, Object> extras;

        /**
         * The base product fields are held in an IapProduct.Builder and validated by that
         * builder's build().
         */
        private IapProduct.Builder productBuilder;

        /**
         * Creates a new {@link IapProductDetails.Builder} instance.
         *
         * @param product {@link IapProduct} object.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        public Builder(@NonNull IapProduct product) {
            // Works on a copy of the product's values, so the setters below never modify the
            // product passed in.
            this.productBuilder = new IapProduct.Builder(product);
        }

        /**
         * Sets default product data.
         *
         * @param productId registered in the store.
         * @return {@link IapProductDetails.Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        public IapProductDetails.Builder setProductId(@NonNull String productId) {
            productBuilder.setProductId(productId);
            return this;
        }

        /**
         * Sets product sequence.
         *
         * @param productSequence product sequence.
         * @return {@link IapProductDetails.Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        IapProductDetails.Builder setProductSequence(@NonNull String productSequence) {
            // Package-private, like setProductType, setActivated and putExtra, so code outside
            // this package can change only ID, title and description.
            productBuilder.setProductSequence(productSequence);
            return this;
        }

        /**
         * Sets product type information.
         * See {@link IapProduct.ProductType} for available options.
         *
         * @param productType product type information.
         * @return {@link IapProductDetails.Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        IapProductDetails.Builder setProductType(@NonNull String productType) {
            productBuilder.setProductType(productType);
            return this;
        }

        /**
         * Sets product title information.
         *
         * @param productTitle title registered in the store.
         * @return {@link IapProductDetails.Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        public IapProductDetails.Builder setProductTitle(@NonNull String productTitle) {
            productBuilder.setProductTitle(productTitle);
            return this;
        }

        /**
         * Sets product description information.
         *
         * @param productDescription descriptions registered in the store.
         * @return {@link IapProductDetails.Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        public IapProductDetails.Builder setProductDescription(@NonNull String productDescription) {
            productBuilder.setProductDescription(productDescription);
            return this;
        }

        /**
         * Sets price(microunits) of the onetime purchase product
         * or the initial price of the subscription product.
         *
         * @param priceAmountMicros price of the onetime purchase product
         *                          or the initial price of the subscription product.
         * @return {@link IapProductDetails.Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        public IapProductDetails.Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        /**
         * Sets price of the onetime purchase product
         * or the initial price of the subscription product.
         *
         * @param price price of the onetime purchase product
         *              or the initial price of the subscription product.
         * @return {@link IapProductDetails.Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        public IapProductDetails.Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        /**
         * Sets currency code for prices.
         *
         * @param priceCurrencyCode Price currency code.
         * @return {@link IapProductDetails.Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        public IapProductDetails.Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * Sets localized price.
         *
         * @param localizedPrice Localized price.
         * @return {@link Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        public IapProductDetails.Builder setLocalizedPrice(@NonNull String localizedPrice) {
            this.localizedPrice = localizedPrice;
            return this;
        }

        /**
         * Sets subscription period for the subscription.
         *
         * @param subscriptionPeriod subscription period for the subscription.
         * @return {@link IapProductDetails.Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        public IapProductDetails.Builder setSubscriptionPeriod(@Nullable String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        /**
         * Sets free trial period for subscription product.
         *
         * @param freeTrialPeriod free trial period for subscription product
         * @return {@link IapProductDetails.Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        public IapProductDetails.Builder setFreeTrialPeriod(@Nullable String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        /**
         * Sets product sales status information.
         *
         * @param activated true if product is on sale, false if product is not on sale.
         * @return {@link IapProductDetails.Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        IapProductDetails.Builder setActivated(boolean activated) {
            productBuilder.setActivated(activated);
            return this;
        }

        /**
         * Attaches additional information not defined above.
         * If the key is already stored, the value will be overwritten.
         *
         * @param name  String value including additional information.
         * @param value Data containing additional information
         * @return {@link IapProductDetails.Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        IapProductDetails.Builder putExtra(@NonNull String name, @NonNull Object value) {
            // Created on first use. Reusing a name overwrites the earlier value.
            if (extras == null) {
                extras = new HashMap<>();
            }

            extras.put(name, value);
            return this;
        }

        /**
         * Builds a new {@link IapProductDetails} instance.
         *
         * @return {@link IapProductDetails}
         */
        @SuppressWarnings({"unused", "RedundantSuppression"})
        public IapProductDetails build() {
            // Zero is rejected as well as negative values.
            if (price <= 0) {
                throw new IllegalArgumentException("Price can not be less than zero.");
            }

            // Also rejects zero. Micros are millionths of the unit, so a price of 1.99 would be
            // 1990000. The two values are not checked against each other.
            if (priceAmountMicros <= 0) {
                throw new IllegalArgumentException("Price amount micros can not be less than zero.");
            }

            // Subscription period and free trial period may stay null; only the currency code and
            // localized price must be non-empty.
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(localizedPrice, "Localized price cannot be null or empty.");

            // The IapProduct fields are validated last, inside productBuilder.build(), after the
            // price and currency checks.
            return new IapProductDetails(
                productBuilder.build(),
                priceAmountMicros,
                price,
                priceCurrencyCode,
                localizedPrice,
                subscriptionPeriod,
                freeTrialPeriod,
                extras);
        }
    }
}
