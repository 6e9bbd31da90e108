/*
 * Verifies one billing purchase against the server using a prepared developer payload, then marks
 * it VERIFY_COMPLETED and, for CONSUMABLE products, consumes it. verify runs fixed steps in order:
 * product-type check, price selection, server verification, status change, and consumption. Server
 * error 105 and status-change error 104 are tolerated, and a consumption failure is only reported.
 * Every other error is reported and then thrown. isOrderIdEmpty is set at the start of verify and
 * is included in every error report.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.Purchase;

class VerifyPurchaseTask implements IapTask {
    private static final String logTag = "VerifyPurchaseTask";

    @NonNull
    private final PurchaseHelper purchaseHelper;
    @NonNull
    private final Purchase purchase;
    @NonNull
    private final DeveloperPayload developerPayload;
    @Nullable
    private Boolean isOrderIdEmpty;

    VerifyPurchaseTask(@NonNull PurchaseHelper purchaseHelper,
                       @NonNull Purchase purchase,
                       @NonNull DeveloperPayload developerPayload) {
        this.purchaseHelper = purchaseHelper;
        this.purchase = purchase;
        this.developerPayload = developerPayload;
    }

    @Override
    @WorkerThread
    public Object execute() throws IapException {
        return verify();
    }

    @WorkerThread
    public IapPurchase verify() throws IapException {
        IapLog.d(logTag, "Execute the purchase verification task." +
                "\npurchase: " + purchase +
                "\ndeveloperPayload: " + developerPayload);

        // TextUtils.isEmpty treats both null and "" as empty.
        isOrderIdEmpty = TextUtils.isEmpty(purchase.getOrderId());

        checkProductType(developerPayload.getProductType());

        // With an order id, the payload's price and currency are sent. Example: a payload of
        // 990000 micros is passed through microsToPrice. Without an order id, 0 micros and an
        // empty currency code are sent instead.
        long priceMicros = 0;
        String priceCurrencyCode = "";
        if (!isOrderIdEmpty) {
            priceMicros = developerPayload.getPriceAmountMicros();
            priceCurrencyCode = developerPayload.getPriceCurrencyCode();
        }

        String productType = developerPayload.getProductType();
        String userId = developerPayload.getUserId();

        // result is null when the server returned error 105. The status change is then skipped and
        // verify returns null.
        IapPurchase result = verifyWithServer(purchase, userId, priceMicros, priceCurrencyCode);
        if (result != null) {
            changePurchaseStatus(result);
        }
        // Runs even when verification returned null, so a consumable purchase is still consumed
        // after a tolerated 105.
        consumePurchase(productType, purchase);

        IapLog.d(logTag, "Purchase verification task finished.");
        return result;
    }

    /**
     * Runs before any server call. An unknown type fails with code 4 and nothing is verified or
     * consumed.
     */
    private void checkProductType(@NonNull String productType) throws IapException {
        if (!PurchaseHelper.isKnownProductType(productType)) {
            IapException error =
                    new IapException(
                            4,
                            String.format("Product type(\"%s\") is not supported.", productType));
            reportError("VERIFY_PURCHASE", error);
            throw error;
        }
    }

    /**
     * Reports the event on success or the error on failure. Only code 105 is swallowed, leaving
     * result null; every other code is rethrown.
     */
    @Nullable
    private IapPurchase verifyWithServer(
            @NonNull Purchase purchase,
            @NonNull String userId,
            long priceMicros,
            @NonNull String priceCurrencyCode)
            throws IapException {
        IapPurchase result = null;
        try {
            result =
                    this.purchaseHelper.verifyPurchase(
                            userId,
                            PurchaseHelper.microsToPrice(priceMicros),
                            priceCurrencyCode,
                            purchase);
            IapLog.d(logTag, "Purchase verification was successful: " + result);
            reportEvent("VERIFY_PURCHASE", "Purchase verification was successful.");
        } catch (IapException e) {
            IapResult iapResult = e.getResult();
            IapLog.e(logTag, "Failed to verify purchase: " + e);
            reportError("VERIFY_PURCHASE", e);
            // Error code 105 is tolerated; no verified purchase is returned then.
            if (iapResult.getCode() != 105) {
                throw e;
            }
        }

        return result;
    }

    /**
     * A missing access token fails with code 5 before the server is contacted. The status change
     * is keyed by the verified purchase's payment sequence.
     */
    private void changePurchaseStatus(@NonNull IapPurchase purchase) throws IapException {
        String accessToken = purchase.getAccessToken();
        if (accessToken == null) {
            IapException iapException =
                    new IapException(
                            5, "Access token cannot be null.");
            reportError("VERIFY_PURCHASE", iapException);
            throw iapException;
        }
        try {
            this.purchaseHelper.changePurchaseStatus(
                    purchase.getPaymentSequence(),
                    "VERIFY_COMPLETED",
                    accessToken);
            IapLog.d(logTag, "Purchase status changing was successful: " + purchase.getProductId());
            reportEvent("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.");
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to change purchase status: " + e);
            reportError("CHANGE_PURCHASE_STATUS", e);
            IapResult iapResult = e.getResult();
            // Error code 104 is tolerated.
            if (iapResult.getCode() != 104) {
                throw e;
            }
        }
    }

    /**
     * The type comparison ignores case, and non-consumable types skip this step entirely. Errors
     * are reported but never thrown, so a failed consumption still lets verify return the verified
     * purchase.
     */
    private void consumePurchase(@NonNull String productType, @NonNull Purchase purchase) {
        if ("CONSUMABLE".equalsIgnoreCase(productType)) {
            try {
                this.purchaseHelper.consumePurchase(purchase.getToken());
                IapLog.d(logTag, "Purchase consumption was successful: " + purchase.getProductId());
                reportEvent("CHANGE_PURCHASE_STATUS", "Purchase consumption was successful.");
            } catch (IapException e) {
                IapLog.e(logTag, "Failed to consume purchase: " + e);
                reportError("CONSUME_PURCHASE", e);
            }
        }
    }

    /**
     * The user id comes from the payload, not from the calling task.
     */
    private void reportEvent(@NonNull String action, @NonNull String message) {
        IapLogger.log(this.purchaseHelper, action, message,
                developerPayload.getUserId(), purchase);
    }

    /**
     * Includes isOrderIdEmpty so error reports show whether the price was withheld.
     */
    private void reportError(@NonNull String action, @NonNull IapException error) {
        IapLogger.log(this.purchaseHelper, action, error.getMessage(),
                developerPayload.getUserId(), error.getResult(), purchase, isOrderIdEmpty);
    }
}
