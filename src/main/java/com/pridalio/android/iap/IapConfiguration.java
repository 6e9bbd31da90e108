package com.pridalio.android.iap;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration that is used in Android SDK IAP.
 */
public class IapConfiguration {

    /**
     * These names become the JSON keys in toJsonObject(), so renaming one changes the serialized
     * output.
     */
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_STORE_CODE = "storeCode";
    private static final String KEY_SERVICE_ZONE = "serviceZone";

    @NonNull
    private final Context context;

    @NonNull
    private final String appKey;

    @NonNull
    private final String storeCode;

    @NonNull
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    @NonNull
    private final ServiceZone serviceZone;

    private IapConfiguration(@NonNull Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.storeCode = builder.storeCode;
        this.purchasesUpdatedListener = builder.purchasesUpdatedListener;
        this.serviceZone = builder.serviceZone;
    }

    /**
     * Retrieves application context.
     *
     * @return application context.
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * Retrieves application key.
     *
     * @return application key.
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * Retrieves game store code.
     *
     * @return game store code.
     */
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Retrieves the PurchasesUpdatedListener set for the configuration.
     *
     * @return a PurchasesUpdatedListener.
     */
    @NonNull
    public IapService.PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    /**
     * Retrieves the service zone set for the configuration.
     *
     * @return the Service zone.
     */
    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * Returns a {@link JSONObject} that contains the values set for this class.
     *
     * @return {@link JSONObject}
     * @throws JSONException If there is an error while creating JSONObject.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // Context and the listener are not serialized. The service zone is written as its enum
        // constant name, for example REAL.
        return new JSONObject()
            .putOpt(KEY_APP_KEY, appKey)
            .putOpt(KEY_STORE_CODE, storeCode)
            .putOpt(KEY_SERVICE_ZONE, serviceZone.name());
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
            // Each nesting level is indented by two spaces.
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
        // If toJsonPrettyString() returns null, string concatenation yields "IapConfiguration:
        // null".
        return "IapConfiguration: " + toJsonPrettyString();
    }

    /**
     * Creates a builder for this class.
     *
     * @param context {@link Context}
     * @return A new Builder
     */
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    /**
     * A {@link IapConfiguration} builder class
     * that creates a {@link IapConfiguration} instance.
     */
    public static class Builder {

        @NonNull
        private final Context context;

        private String appKey;
        private String storeCode;
        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;
        private ServiceZone serviceZone;

        /**
         * The zone defaults to REAL, so build() passes even when setServiceZone is never called.
         */
        private Builder(@NonNull Context context) {
            this.context = context;
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * Sets the application key to be used in the SDK.
         *
         * @param appKey application key to be used in the SDK.
         * @return {@link Builder} object to set
         */
        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets the store code to be used in the SDK.
         *
         * @param storeCode the store code to be used in the SDK.
         * @return {@link Builder} object to set
         */
        @NonNull
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * Sets the listener that is notified of purchase updates.
         *
         * @param purchasesUpdatedListener listener to be used in the SDK.
         * @return {@link Builder} object to set
         */
        @NonNull
        public Builder setPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * Sets service zone information.
         *
         * @param serviceZone service zone information.
         * @return The {@link Builder} object to be set.
         */
        @NonNull
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            // Passing null here replaces the REAL default, and build() then rejects the
            // configuration.
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Builds a new {@link IapConfiguration} instance.
         *
         * @return {@link IapConfiguration}
         */
        public IapConfiguration build() {
            // The checks run in this order. appKey and storeCode must be non-empty, while the
            // listener and zone only need to be non-null.
            Validate.notNull(context, "Context cannot be null or empty.");
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            return new IapConfiguration(this);
        }
    }
}
