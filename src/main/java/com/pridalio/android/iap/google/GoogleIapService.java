/*
 * Defines an abstract IapService entry point for Google billing whose builder always yields a
 * GoogleBillingService. newService copies the app key, listener and service zone from an
 * IapConfiguration into the builder. build then checks them before constructing the service with
 * the context.
 */
package com.pridalio.android.iap.google;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.util.Validate;

public abstract class GoogleIapService implements IapService {

    /**
     * Package-private factory; any null or empty value in the configuration fails at build, not
     * here.
     */
    static GoogleIapService newService(@NonNull IapConfiguration config) {
        return new GoogleIapService.Builder(config.getContext())
                .setAppKey(config.getAppKey())
                .setPurchasesUpdatedListener(config.getPurchasesUpdatedListener())
                .setServiceZone(config.getServiceZone())
                .build();
    }

    public static class Builder {

        private final Context context;
        private String appKey;
        private PurchasesUpdatedListener purchasesUpdatedListener;
        private ServiceZone serviceZone;

        /**
         * The zone defaults to REAL, so only the app key and the listener must be set before
         * build.
         */
        public Builder(Context context) {
            this.context  = context;
            this.serviceZone = ServiceZone.REAL;
        }

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone zone) {
            this.serviceZone = zone;
            return this;
        }

        public GoogleIapService build() {
            // The app key, the listener and the zone are all checked, but the context is passed
            // through without a check.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone,  "Service zone cannot be null.");

            return new GoogleBillingService(context, appKey, purchasesUpdatedListener, serviceZone);
        }
    }
}
