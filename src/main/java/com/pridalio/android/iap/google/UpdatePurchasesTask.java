/*
 * Handles a batch of purchases delivered together with a billing response code. A non-zero code
 * yields a single failed result; otherwise each purchase gets a payload and is verified through
 * VerifyPurchaseTask. The payload comes only from the purchase itself or is freshly created from
 * product data, and creating one requires a non-empty user id. Each purchase produces one
 * IapPurchaseResult, and per-purchase failures never escape updatePurchases. Events and errors are
 * reported under UPDATE_PURCHASES.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.Purchase;
import com.pridalio.android.iap.google.billing.api.SkuDetails;
import com.pridalio.android.iap.google.result.BillingResultConverter;

import java.util.ArrayList;
import java.util.List;

class UpdatePurchasesTask implements IapTask {
    private static final String logTag = "UpdatePurchasesTask";

    @NonNull
    private final PurchaseHelper purchaseHelper;
    @Nullable
    private final String userId;
    /**
     * 0 is the only code treated as success by checkBillingResponse.
     */
    private final int responseCode;
    @Nullable
    private final List<Purchase> purchases;

    UpdatePurchasesTask(@NonNull PurchaseHelper purchaseHelper,
                        @Nullable String userId,
                        int responseCode,
                        @Nullable List<Purchase> purchases) {
        this.purchaseHelper = purchaseHelper;
        this.userId = userId;
        this.responseCode = responseCode;
        this.purchases = purchases;
    }

    @Override
    @WorkerThread
    public Object execute() throws IapException {
        return updatePurchases();
    }

    @WorkerThread
    public List<IapPurchaseResult> updatePurchases() {
        IapLog.d(logTag, "Execute the purchases updating task." +
                "\nuserId: " + userId +
                "\nbillingResponse: " + responseCode +
                "\npurchases: " + purchases);

        // Reported on every call, before the response code is checked, so failed batches are
        // logged too.
        reportEvent("Update purchase(responseCode: " + responseCode + ", " + ((purchases != null) ? purchases.size() : 0) + " purchases).");

        List<IapPurchaseResult> purchaseResults = new ArrayList<>();
        IapResult result = checkBillingResponse(responseCode);
        // On failure the purchases are ignored and the list holds just one failed result. Example:
        // responseCode 1 with two purchases gives one result converted from code 1, and no
        // verification.
        if (result.isFailure()) {
            purchaseResults.add(new IapPurchaseResult(result));
        } else {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    IapLog.d(logTag, "Updated purchase: " + purchase);
                    IapPurchaseResult purchaseResult;
                    try {
                        IapPurchase iapPurchase = updatePurchase(purchase);
                        purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                    } catch (IapException e) {
                        IapLog.e(logTag, "Failed to purchase: " + e);
                        // The failed result keeps the exception's result code, and the remaining
                        // purchases are still handled.
                        purchaseResult = new IapPurchaseResult(e);
                    }
                    purchaseResults.add(purchaseResult);
                }
            }
            IapLog.d(logTag, "Purchases updating task finished: " + purchaseResults);
        }

        return purchaseResults;
    }

    /**
     * A stored payload skips both network queries. Otherwise the user id check comes first, so no
     * product lookup is made when a payload could not be created anyway.
     */
    @NonNull
    private IapPurchase updatePurchase(@NonNull Purchase purchase) throws IapException {
        DeveloperPayload payload = findStoredPayload(purchase);
        if (payload == null) {
            IapLog.i(logTag, "DeveloperPayload of purchase is null.");

            if (TextUtils.isEmpty(userId)) {
                IapLog.i(logTag, "User id is null or empty.");
                // The result is reported before the exception is thrown, because the throw itself
                // is only logged by the caller.
                IapResult result = new IapResult(9);
                reportResult(result);
                throw new IapException(result);
            }

            IapProduct iapProduct = queryProduct(purchase.getProductId());
            SkuDetails skuDetails = queryProductDetails(iapProduct.getProductType(), purchase.getProductId());
            payload = createPayload(iapProduct, skuDetails, userId);
        }

        return verifyPurchase(purchase, payload);
    }

    /**
     * Example: code 0 returns a new success result with nothing reported. Code 3 returns whatever
     * BillingResultConverter maps it to, and that result is also reported.
     */
    @NonNull
    private IapResult checkBillingResponse(int responseCode) {
        IapResult result = IapResult.newSuccess();

        // Any response code other than 0 is converted to its result and reported.
        if (responseCode != 0) {
            result = BillingResultConverter.toIapResult(responseCode);
            reportResult(result);
        }

        return result;
    }

    /**
     * Reports the error without the purchase, then rethrows so this purchase alone ends as a
     * failed result.
     */
    @NonNull
    private IapProduct queryProduct(@NonNull String productId) throws IapException {
        try {
            return purchaseHelper.getProduct(productId, false);
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to query product." + e);
            reportError(e);
            throw e;
        }
    }

    /**
     * The product type is converted to the store's type before the SKU details are requested.
     */
    @NonNull
    private SkuDetails queryProductDetails(@NonNull String productType, @NonNull String productId)
            throws IapException {
        try {
            return purchaseHelper.getSkuDetails(PurchaseHelper.toStoreType(productType), productId);
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to query product details." + e);
            reportError(e);
            throw e;
        }
    }

    /**
     * Only logs and rethrows; the reporting for verification errors happens inside
     * VerifyPurchaseTask.
     */
    @NonNull
    private IapPurchase verifyPurchase(@NonNull Purchase purchase, @NonNull DeveloperPayload payload)
            throws IapException {
        try {
            IapPurchase result =
                    new VerifyPurchaseTask(this.purchaseHelper, purchase, payload).verify();
            return result;
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to purchase: " + e);
            throw e;
        }
    }

    /*
     * Parse the DeveloperPayload from the purchase.
     */
    @Nullable
    private DeveloperPayload findStoredPayload(@NonNull Purchase purchase) {
        return PurchaseHelper.parsePurchaseInfo(purchase);
    }

    /*
     * Create DeveloperPayload with the user id.
     */
    @NonNull
    private DeveloperPayload createPayload(@NonNull IapProduct product, @NonNull SkuDetails skuDetails, @NonNull String userId) {
        return PurchaseHelper.createPurchaseInfo(product, skuDetails, userId);
    }

    private void reportEvent(@NonNull String message) {
        IapLogger.log(purchaseHelper, "UPDATE_PURCHASES", message, userId);
    }

    /**
     * Wraps the result in an exception so it goes through the same logging path as thrown errors.
     */
    private void reportResult(@NonNull IapResult result) {
        reportError(new IapException(result), null);
    }

    private void reportError(@NonNull IapException error) {
        reportError(error, null);
    }

    private void reportError(@NonNull IapException error, @Nullable Purchase purchase) {
        IapLogger.log(purchaseHelper, "UPDATE_PURCHASES", error.getMessage(), userId, error.getResult(), purchase);
    }
}
