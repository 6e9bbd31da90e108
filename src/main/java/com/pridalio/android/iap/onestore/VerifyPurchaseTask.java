/*
 * Runs the verification sequence for one purchase: it rejects types that fail the adapter's
 * isConsumableType check, asks the server to verify with the user, parsed price and currency,
 * marks a verified purchase VERIFY_COMPLETED using its access token, and consumes the purchase
 * when the type is CONSUMABLE. These steps run in that order and share the purchase and user
 * fields. Each step logs success or failure under its own stage. Server code 105 on verification
 * and 104 on the status change are logged but tolerated, and consumption failures are only logged,
 * so the method can return null without throwing.
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;

/**
 * Task to verify a purchase data.
 */
class VerifyPurchaseTask implements IapTask {

    private static final String LOG_TAG = "VerifyPurchaseTask";

    @NonNull
    private final MobillOneStoreAdapter purchaseHelper;
    @NonNull
    private final OneStorePurchase purchase;
    @NonNull
    private final String productType;
    @NonNull
    private final String price;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String userId;

    /**
     * Constructs a task to verify a purchase.
     *
     * @param purchaseHelper The {@link MobillOneStoreAdapter} object.
     * @param purchase The purchase to verify.
     * @param productType The product type to check.
     * @param price The price of a product.
     * @param priceCurrencyCode The currency code of the price.
     * @param userId The user identifier to check.
     */
    VerifyPurchaseTask(@NonNull final MobillOneStoreAdapter purchaseHelper, @NonNull final OneStorePurchase purchase,
            @NonNull final String productType, @NonNull final String price, @NonNull final String priceCurrencyCode,
            @NonNull final String userId) {
        this.purchaseHelper = purchaseHelper;
        this.purchase = purchase;
        this.productType = productType;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
    }

    @WorkerThread
    @Override
    public Object execute() throws IapException {
        return verifyPurchase();
    }

    @WorkerThread
    public IapPurchase verifyPurchase()
            throws IapException {
        IapLog.d(LOG_TAG, "Execute the purchase verification task.\npurchase: "
                + purchase + "\nproductType: " + productType + "\nprice: " + price + "\npriceCurrencyCode: " + priceCurrencyCode);

        // The type check comes first, so an unsupported type fails with code 4 before any server
        // call.
        checkProductType(productType);

        // Null here means the server answered with code 105, which verifyWithServer logs and
        // tolerates.
        final IapPurchase iapPurchase = verifyWithServer(purchase, userId, price, priceCurrencyCode);
        // The status change needs the server's payment sequence and access token, so it is skipped
        // when verification returned nothing.
        if (iapPurchase != null) {
            changePurchaseStatus(iapPurchase);
        }
        // Consumption runs even when verification returned null or the status change hit the
        // tolerated code 104.
        consumePurchase(productType, purchase);

        IapLog.d(LOG_TAG, "Purchase verification task finished.");
        // May be null; callers wrap this value in a successful result either way.
        return iapPurchase;
    }

    private void checkProductType(@NonNull final String productType)
            throws IapException {
        if (!MobillOneStoreAdapter.isConsumableType(productType)) {
            IapException e = new IapException(4,
                    String.format("Product type(\"%s\") is not supported.", productType));
            logFailure("VERIFY_PURCHASE", e);
            throw e;
        }
    }

    @Nullable
    private IapPurchase verifyWithServer(@NonNull final OneStorePurchase purchase, @NonNull final String userId,
            @NonNull final String price, @NonNull final String priceCurrencyCode)
            throws IapException {
        IapPurchase iapPurchase = null;
        try {
            // The price arrives as a string and is converted with parsePrice before being sent
            // with the currency code.
            iapPurchase = purchaseHelper.verifyPurchase(userId, MobillOneStoreAdapter.parsePrice(price), priceCurrencyCode, purchase);
            IapLog.d(LOG_TAG, "Purchase verification was successful: " + iapPurchase);
            logProgress("VERIFY_PURCHASE", "Purchase verification was successful.");
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to verify purchase: " + e);
            logFailure("VERIFY_PURCHASE", e);
            // Only code 105 is tolerated: it is logged, and the method falls through to return
            // null; every other failure is rethrown.
            if (e.getResult().getCode() != 105) {
                throw e;
            }
        }

        return iapPurchase;
    }

    private void changePurchaseStatus(@NonNull final IapPurchase purchase)
            throws IapException {
        // A missing access token fails with code 5 before the status-change call is made.
        if (purchase.getAccessToken() == null) {
            IapException e = new IapException(5, "Access token cannot be null.");
            logFailure("CHANGE_PURCHASE_STATUS", e);
            throw e;
        }

        try {
            // Uses the payment sequence and access token from the server's verification result,
            // not from the store purchase.
            purchaseHelper.changePurchaseStatus(purchase.getPaymentSequence(), "VERIFY_COMPLETED", purchase.getAccessToken());
            IapLog.d(LOG_TAG, "Purchase status changing was successful: " + purchase.getProductId());
            logProgress("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.");
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to change purchase status: " + e);
            logFailure("CHANGE_PURCHASE_STATUS", e);
            // Code 104 is logged but tolerated, so verification continues on to consumption; other
            // codes are rethrown.
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    private void consumePurchase(@NonNull final String productType, @NonNull final OneStorePurchase purchase) {
        // The comparison ignores case, so "consumable" is consumed as well, while any other type
        // that passed checkProductType skips consumption.
        if ("CONSUMABLE".equalsIgnoreCase(productType)) {
            try {
                purchaseHelper.consumePurchase(purchase);
                IapLog.d(LOG_TAG, "Purchase consumption was successful: " + purchase.getProductId());
                logProgress("CHANGE_PURCHASE_STATUS", "Purchase consumption was successful.");
            } catch (IapException e) {
                IapLog.e(LOG_TAG, "Failed to consume purchase: " + e);
                // The failure is logged and not rethrown, so verifyPurchase still returns the
                // verified purchase.
                logFailure("CONSUME_PURCHASE", e);
            }
        }
    }

    private void logProgress(@NonNull final String stage, @NonNull final String message) {
        // Progress entries carry the stage and the purchase but no result code.
        PurchaseLogger.log(purchaseHelper, stage, message, userId, purchase);
    }

    private void logFailure(@NonNull final String stage, @NonNull final IapException e) {
        PurchaseLogger.log(purchaseHelper, stage, e.getMessage(), userId, e.getResult(), purchase);
    }
}
