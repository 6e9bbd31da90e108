/*
 * Handles the response of a purchase flow: it checks the purchasing API's response code, requires
 * a purchase and a non-empty user id, resolves a product type and price, and verifies through
 * VerifyPurchaseTask, returning the verified IapPurchase. The checks run in that order, so a
 * failing response code is reported before a missing purchase or user. Type and price come from
 * the developer payload when it parses, otherwise from product and product-details lookups; there
 * is no payment-token branch here. Each failure is logged under UPDATE_PURCHASES with the stored
 * purchase and then thrown.
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.client.api.ProductDetails;
import com.pridalio.android.iap.onestore.OneStoreResults.ResultConverter;

/**
 * Task to update a purchase.
 */
class UpdatePurchaseTask implements IapTask {

    private static final String LOG_TAG = "UpdatePurchaseTask";

    @NonNull
    private final MobillOneStoreAdapter purchaseHelper;
    /**
     * May be null or empty on construction; updatePurchase rejects that before the id is used.
     */
    @Nullable
    private final String userId;
    /**
     * Raw code from the purchasing API, converted by OneStoreResult.fromCode when it is checked.
     */
    final private int responseCode;
    /**
     * May be null; checked after the response code, and also attached to every failure log entry,
     * including the entry for its own absence.
     */
    @Nullable
    final private OneStorePurchase purchase;

    @WorkerThread
    @Override
    public Object execute() throws IapException {
        return updatePurchase();
    }

    /**
     * Constructs a task to update a purchase.
     *
     * @param helper The {@link MobillOneStoreAdapter} object.
     * @param userId The user identifier to check.
     * @param responseCode The response code of the purchasing API.
     * @param purchase The purchase to update.
     */
    UpdatePurchaseTask(@NonNull final MobillOneStoreAdapter helper,
            @Nullable final String userId, final int responseCode, @Nullable final OneStorePurchase purchase) {
        this.purchaseHelper = helper;
        this.userId = userId;
        this.responseCode = responseCode;
        this.purchase = purchase;
    }

    /**
     * Updates the purchase with the response from the purchasing API.
     *
     * @return The purchase object updated.
     * @throws IapException Thrown if failed to update the purchase.
     */
    @WorkerThread
    public IapPurchase updatePurchase()
            throws IapException {
        IapLog.d(LOG_TAG, "Execute the purchases updating task.\nuserId: " + userId
                + "\nresponseCode: " + responseCode + "\npurchase: " + purchase);
        // The progress entry is written before any check, so every call leaves at least this
        // entry.
        logProgress("Update purchase (responseCode: " + responseCode + ").");

        // Runs first, so a cancelled or failed purchase flow throws the converted store result
        // even when purchase is null.
        checkResponseCode(responseCode);

        // The purchase cannot be null
        if (purchase == null) {
            // Code 5 marks a missing required input here, matching the user-id and empty-price
            // checks.
            IapException e = new IapException(5, "Purchase cannot be null.");
            logError(e);
            throw e;
        }

        // The user id cannot be null or empty
        if (TextUtils.isEmpty(userId)) {
            // An empty string is rejected just like null.
            IapLog.i(LOG_TAG, "User id is null or empty.");
            IapException e = new IapException(5, "User id is null or empty.");
            logError(e);
            throw e;
        }

        // The local shadows the field; the field passed in is known to be non-null after the check
        // above.
        final IapPurchase purchase = processPurchase(this.purchase, userId);

        IapLog.d(LOG_TAG, "Purchases updating task finished: " + purchase);
        return purchase;
    }

    @NonNull
    private IapPurchase processPurchase(@NonNull final OneStorePurchase purchase, @NonNull final String userId)
            throws IapException {
        String iapProductType = null;
        String iapPrice = null;

        final DeveloperPayload developerPayload = MobillOneStoreAdapter.parseDeveloperPayload(purchase);
        if (developerPayload != null) {
            // A payload issued for another user fails with code 6 before any store query.
            if (developerPayload.verifyUserId(userId)) {
                iapProductType = developerPayload.getProductType();
                iapPrice = developerPayload.getPrice();
            } else {
                // The user id do not match
                IapException e = new IapException(6, "User id do not match.");
                logError(e);
                throw e;
            }
        } else {
            IapLog.i(LOG_TAG, "DeveloperPayload of purchase is null.");
            // Without a payload, the product is fetched first because its type is needed to
            // convert for the details query, which supplies the price.
            final IapProduct product = queryProduct(purchase.getProductId());
            final ProductDetails productDetails = queryProductDetails(product.getProductType(), purchase.getProductId());
            iapProductType = product.getProductType();
            iapPrice = productDetails.getPrice();
        }

        // Covers both branches, so an empty payload price and an empty details price both fail
        // with code 5.
        if (TextUtils.isEmpty(iapPrice)) {
            IapException e = new IapException(5, "Price cannot be null or empty.");
            logError(e);
            throw e;
        }

        // The currency is fixed to KRW; the result can be null when the server answers
        // verification with code 105, so updatePurchase may return null.
        return new VerifyPurchaseTask(purchaseHelper, purchase, iapProductType, iapPrice, "KRW", userId).verifyPurchase();
    }

    private void checkResponseCode(final int responseCode)
            throws IapException {
        // Only results for which isFailure is true stop the update; any other code lets processing
        // continue.
        final OneStoreResult result = OneStoreResult.fromCode(responseCode);
        if (result.isFailure()) {
            IapResult iapResult = ResultConverter.convert(result);
            // The converted result is logged and then thrown inside a new IapException carrying
            // the same result.
            logResult(iapResult);
            throw new IapException(iapResult);
        }
    }

    @NonNull
    private IapProduct queryProduct(@NonNull final String productId) throws IapException {
        try {
            // The failure is logged with the stored purchase and rethrown to the caller of
            // updatePurchase.
            return purchaseHelper.getProduct(productId, false);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query product." + e);
            logError(e);
            throw e;
        }
    }

    @NonNull
    private ProductDetails queryProductDetails(@NonNull final String productType, @NonNull final String productId) throws IapException {
        try {
            // The IAP product type is converted by toOneStoreProductType before being used for the
            // store's details query.
            return purchaseHelper.getOneStoreProduct(MobillOneStoreAdapter.toOneStoreProductType(productType), productId);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query product details." + e);
            logError(e);
            throw e;
        }
    }

    private void logProgress(@NonNull final String message) {
        PurchaseLogger.log(purchaseHelper, "UPDATE_PURCHASES", message, userId);
    }

    private void logResult(@NonNull final IapResult result) {
        // Wraps the result in an exception only to reuse the failure logging path, which reads the
        // message and result from it.
        logError(new IapException(result));
    }

    private void logError(@NonNull final IapException e) {
        // Always logs the stored field purchase, which is still null when the null-purchase check
        // is what failed.
        logFailure(e, purchase);
    }

    private void logFailure(@NonNull final IapException e, @Nullable final OneStorePurchase purchase) {
        PurchaseLogger.log(purchaseHelper, "UPDATE_PURCHASES", e.getMessage(), userId, e.getResult(), purchase);
    }
}
