package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.Validate;

import java.util.List;

/**
 * Mobill SDK client for Mobill.
 */
public interface MobillClient {

    /**
     * Interface for obtaining the result of the verify API.
     */
    interface VerifyResponseListener {

        /**
         * Will be called when the Mobill responds to verify API.
         * <p>
         * If the verify is successful, the result of the Mobill and Mobill Purchase
         * Object can be obtained through the getCode() function of the Mobill result.
         * </p>
         *
         * @param result The result of verify API processing
         * @param mobillPurchase If verify is successful, the {@link MobillPurchase} object will be returned, otherwise the {@code null} will be returned
         */
        void onVerifyResponse(@NonNull final MobillResult result, @Nullable final MobillPurchase mobillPurchase);
    }

    /**
     * Interface for obtaining the reservation results of the reserve API.
     */
    interface OnReserveFinishedListener {

        /**
         * Will be called when the Mobill responds to reserve API.
         * <p>
         * If the reserve is successful, the result of the Mobill and Reservation information
         * can be obtained through the getCode function of the Mobill result.
         * </p>
         * @param result The result of reserve API processing
         * @param reservation If reserve is successful, the {@link ReservationInfo} object will be returned, otherwise the {@code null} will be returned
         */
        void onReserveFinished(@NonNull final MobillResult result, @Nullable final ReservationInfo reservation);
    }

    /**
     * Interface for obtaining the response of the consumption API.
     */
    interface ConsumeResponseListener {

        /**
         * Will be called when the Mobill responds to consume API.
         *
         * @param result The result of consume API processing
         */
        void onConsumeResponse(@NonNull final MobillResult result);
    }

    /**
     * Interface for obtaining the response of queryProductDetails API.
     */
    interface ProductDetailsResponseListener {

        /**
         * Will be called when the Mobill responds to queryProductDetails API.
         * <p>
         * If the query is successful, you can get the result of the Mobill and
         * List of MobillProductDetails through the getCode() function of MobillResult.
         * </p>
         *
         * @param result The result of queryProductDetails API processing
         * @param list If it's success, the {@link List<MobillProductDetails>} list object will be returned, otherwise the {@code null} will be returned
         */
        void onProductDetailsResponse(@NonNull final MobillResult result, @Nullable final List<MobillProductDetails> list);
    }

    /**
     * Interface for obtaining the response of queryPurchases API.
     */
    interface PurchasesResponseListener {

        /**
         * Will be called when the Mobill responds to queryPurchases API.
         * <p>
         * If the query is successful, you can get the result of the Mobill and
         * List of MobillPurchases through the getCode() function of MobillResult.
         * </p>
         *
         * @param result Result of queryPurchases API process
         * @param list If successful, the {@link List<MobillPurchase>} list object will be return, otherwise the {@code null} will be returned
         */
        void onPurchasesResponse(@NonNull final MobillResult result, @Nullable final List<MobillPurchase> list);
    }

    /**
     * Interface for obtaining the response to the changePurchaseStatus API.
     */
    interface ChangeStatusFinishedListener {

        /**
         * Will be called when the Mobill responds to changePurchaseStatus API.
         *
         * @param result The result of changePurchaseStatus API processing
         */
        void onChangeStatusFinished(@NonNull final MobillResult result);
    }

    /**
     * Mobill builder. Set all the information needed to create a MobillClient.
     */
    class Builder {
        /**
         * Required. build() rejects a null or empty app key.
         */
        private String appKey;
        /**
         * Required. build() rejects a null or empty store code.
         */
        private String storeCode;
        /**
         * Required. build() rejects a null or empty package name.
         */
        private String packageName;
        /**
         * Defaults to ServiceZone.REAL, so a client built without setServiceZone uses that zone.
         * Setting null explicitly makes build() reject it.
         */
        private ServiceZone serviceZone = ServiceZone.REAL;

        /**
         * Setters only store the value and return this for chaining. Nothing is checked until
         * build(), and if a setter is called twice the last value wins.
         */
        public Builder setAppKey(@NonNull final String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setStoreCode(@NonNull final String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setPackageName(@NonNull final String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setServiceZone(@NonNull final ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Generate a MobillClient with the given settings information.
         *
         * @return {@link MobillClient} object will be returned
         */
        public MobillClient build() {
            // The three strings must be non-null and non-empty, while the service zone only needs
            // to be non-null. The checks run in this order: app key, store code, package name,
            // then service zone. The client is created only after all of them.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNullOrEmpty(packageName, "Package name cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            // Each call creates a new MobillClientImpl from the current field values. One builder
            // can therefore produce several clients, and changing a setter later does not affect
            // clients already built.
            return new MobillClientImpl(appKey, storeCode, packageName, serviceZone);
        }
    }

    /**
     * Obtains the app key information entered at the generation of the client.
     *
     * @return App key
     */
    @NonNull
    String getAppKey();

    /**
     * Obtains the store code information entered at the generation of the client.
     *
     * @return store code
     */
    @NonNull
    String getStoreCode();

    /**
     * Obtains the package name information entered at the generation of the client.
     *
     * @return The package name
     */
    @NonNull
    String getPackageName();

    /**
     * Obtains the service zone information entered at the generation of the client.
     *
     * @return The service zone
     */
    @NonNull
    ServiceZone getServiceZone();

    /**
     * Sets whether or not the acceleration domain is used for HTTP communication.
     *
     * @param enabled Determines whether to use acceleration domain for HTTP communication
     */
    void setEnabledAccelerationDomain(boolean enabled);

    /**
     * Determines whether HTTP communication with acceleration domains is enabled.
     *
     * @return {@code true} if using acceleration domain, {@code false} if not
     */
    boolean isEnabledAccelerationDomain();

    /**
     * Obtains the purchased or activated purchase list for the given user.
     *
     * @param userId The user whose purchases are to be obtained
     * @return List<{@link MobillPurchase}> List of already-purchased or activated items
     * @throws MobillException Will be thrown if an error occurs while obtaining the purchase data
     */
    @NonNull
    @WorkerThread
    List<MobillPurchase> queryActivatedPurchases(@NonNull final String userId) throws MobillException;

    /**
     * Obtains the purchased or activated purchase list for the given user.
     *
     * @param userId      The user whose purchases are to be obtained
     * @param listener    {@link PurchasesResponseListener} for callback when the purchase list information is received
     */
    void queryActivatedPurchasesAsync(@NonNull final String userId, @NonNull final PurchasesResponseListener listener);

    /**
     * Obtains the consumable purchase list for the given user.
     *
     * @param userId The user whose purchases are to be obtained
     * @return List<{@link MobillPurchase}> List of consumable purchase items
     * @throws MobillException Will be thrown if an error occurs while obtaining the purchase data
     */
    @NonNull
    @WorkerThread
    List<MobillPurchase> queryConsumablePurchases(@NonNull final String userId) throws MobillException;

    /**
     * Obtains the list of consumable purchase items for the given user.
     *
     * @param userId      The user whose purchases are to be obtained
     * @param listener    {@link PurchasesResponseListener} for callback when the purchase list information is received
     */
    void queryConsumablePurchasesAsync(@NonNull final String userId, @NonNull final PurchasesResponseListener listener);

    /**
     * Obtains a list of all products registered in the store from Mobill.
     *
     * @return List<{@link MobillProductDetails}> List of products
     * @throws MobillException Will be thrown if an error occurs while getting the product
     */
    @NonNull
    @WorkerThread
    List<MobillProductDetails> queryProductDetails(final boolean activatedOnly) throws MobillException;

    /**
     * Obtains a list of all products registered in the store from Mobill.
     *
     * @param listener The {@link ProductDetailsResponseListener} for callback when the product list is received
     */
    void queryProductDetailsAsync(@NonNull final ProductDetailsResponseListener listener, final boolean activatedOnly);

    /**
     * Reserves the purchase of the item through Mobill.
     *
     * @param params The parameters for the reserve API call
     * @return The results of a reservation request to Mobill
     * @throws MobillException Will be thrown if an error occurs during the reserve process
     */
    @NonNull
    @WorkerThread
    ReservationInfo reservePurchase(@NonNull final ReservationParams params) throws MobillException;

    /**
     * Reserves the purchase of the item through Mobill.
     *
     * @param params The parameters for the reserve API call
     * @param listener The {@link OnReserveFinishedListener} to call when the reserve process is done
     */
    void reservePurchaseAsync(@NonNull final ReservationParams params, @NonNull final OnReserveFinishedListener listener);

    /**
     * Verify the purchase of the item through Mobill.
     *
     * @param params The parameters for the verify API call
     * @return The verification result of the purchase from the Mobill
     * @throws MobillException Will be thrown if an error occurs during the verification process
     */
    @NonNull
    @WorkerThread
    MobillPurchase verifyPurchase(@NonNull final VerificationParams params) throws MobillException;

    /**
     * Verify the purchase of the item through Mobill.
     *
     * @param params The parameters for the verify API call
     * @param listener The {@link VerifyResponseListener} to call when the verification process is done
     */
    void verifyPurchaseAsync(@NonNull final VerificationParams params, @NonNull final VerifyResponseListener listener);

    /**
     * Notifies the status of the purchase through the Mobill.
     *
     * @param params The parameters for the change purchase status API call
     * @throws MobillException Will be thrown if an error occurs during the change purchase status process
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull final ChangeStatusParams params) throws MobillException;

    /**
     * Notifies the status of the purchase through the Mobill.
     *
     * @param params The parameters for the change purchase status API call
     * @param listener {@link ChangeStatusFinishedListener} to be called when the changePurchaseStatus process is complete
     */
    void changePurchaseStatusAsync(@NonNull final ChangeStatusParams params,
                                   @NonNull final ChangeStatusFinishedListener listener);

    /**
     * Consume the purchase of the item through Mobill.
     *
     * @param params The parameters for the consume API
     * @throws MobillException Will be thrown if an error occurs during consume process
     */
    @WorkerThread
    void consumePurchase(@NonNull final ConsumptionParams params) throws MobillException;

    /**
     * Consume the purchase of the item through Mobill.
     *
     * @param params The parameters for the consume API
     * @param listener {@link ConsumeResponseListener} to be called when the consume process is complete
     */
    void consumePurchaseAsync(@NonNull final ConsumptionParams params, @NonNull final ConsumeResponseListener listener);
}
