/*
 * Queries the billing purchases for each requested SKU type, rebuilds a developer payload for each
 * purchase, verifies it through VerifyPurchaseTask, and then appends the results of
 * ReprocessLegacyPurchasesTask for the same user. The payload lookup tries the current format,
 * then the legacy format, then data parsed from the product's SKU details, and finally creates a
 * new payload for the user id. A failure on one purchase becomes a failed IapPurchaseResult and
 * the loop continues. A failure to query purchases for a type ends the whole run with an exception
 * before the legacy step. Events and errors are reported under REPROCESS_PURCHASES.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.Purchase;
import com.pridalio.android.iap.google.billing.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class ReprocessPurchasesTask implements IapTask {
    private static final String logTag = "ReprocessPurchasesTask";

    @NonNull
    private final PurchaseHelper purchaseHelper;
    @NonNull
    private final List<String> skuTypes;
    @NonNull
    private final String userId;

    ReprocessPurchasesTask(@NonNull PurchaseHelper purchaseHelper,
                           @NonNull List<String> skuTypes,
                           @NonNull String userId) {
        this.purchaseHelper = purchaseHelper;
        this.skuTypes = skuTypes;
        this.userId = userId;
    }

    ReprocessPurchasesTask(@NonNull PurchaseHelper purchaseHelper,
                           @NonNull String[] skuTypes,
                           @NonNull String userId) {
        // Arrays.asList gives a fixed-size list view over the array, which this class only
        // iterates.
        this(purchaseHelper, Arrays.asList(skuTypes), userId);
    }

    ReprocessPurchasesTask(@NonNull PurchaseHelper purchaseHelper,
                           @NonNull String skuType,
                           @NonNull String userId) {
        // Wraps a single type in an immutable one-element list.
        this(purchaseHelper, Collections.singletonList(skuType), userId);
    }

    /*
     * Check the purchase list of the Google Play account and reprocess the purchases.
     */
    @Override
    @WorkerThread
    public Object execute() throws IapException {
        return reprocessPurchases();
    }

    /*
     * Check the purchase list of the Google Play account and reprocess the purchases.
     */
    @WorkerThread
    public List<IapPurchaseResult> reprocessPurchases() throws IapException {
        IapLog.d(logTag, "Execute the purchases reprocessing task." +
                "\nuserId: " + userId +
                "\nskuTypes: " + skuTypes);

        // Results are accumulated across all types and then the legacy records, giving one entry
        // per purchase or record.
        List<IapPurchaseResult> purchaseResults = new ArrayList<>();

        for (String skuType : skuTypes) {
            IapLog.d(logTag, "Start to reprocess purchases(" + skuType + ")");

            // An exception here leaves the method. With types A then B, a failed query for B
            // discards A's collected results and skips the legacy step entirely.
            List<Purchase> purchases = queryPurchases(skuType);

            if (!purchases.isEmpty()) {
                // Reported only when the type has purchases, so types with no purchases produce no
                // event.
                reportEvent("Reprocess purchases(skuType: " + skuType + ", " + purchases.size() + " purchases).");
            }
            for (Purchase purchase : purchases) {
                IapLog.d(logTag, "Purchase: " + purchase);

                IapPurchaseResult purchaseResult;
                try {
                    IapPurchase result = processPurchase(purchase);
                    purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), result);
                } catch (IapException e) {
                    IapLog.e(logTag, "Failed to reprocess purchase: " + e);
                    // The failed result keeps the exception's result code, and the next purchase
                    // is still processed.
                    purchaseResult = new IapPurchaseResult(e);
                }
                purchaseResults.add(purchaseResult);
            }
        }

        // Also reprocess the legacy purchases.
        ReprocessLegacyPurchasesTask reprocessLegacyPurchasesTask =
                new ReprocessLegacyPurchasesTask(purchaseHelper, userId);
        // Legacy results always come after the billing results. That method declares no checked
        // exception, because it turns per-record failures into results.
        purchaseResults.addAll(reprocessLegacyPurchasesTask.reprocessLegacyPurchases());

        IapLog.d(logTag, "Purchases reprocessing task finished: " + purchaseResults);
        return purchaseResults;
    }

    @NonNull
    private List<Purchase> queryPurchases(@NonNull String skuType) throws IapException {
        try {
            return purchaseHelper.queryBillingPurchases(skuType);
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to query purchases: " + e);
            reportError(e);
            throw e;
        }
    }

    /**
     * Lookup order matters: network queries happen only when neither the current nor the legacy
     * format parses. Example: a purchase with a legacy payload skips both product queries and goes
     * straight to verification. A purchase with neither queries product and details, and gets a
     * created payload if the details also yield none.
     */
    @NonNull
    private IapPurchase processPurchase(@NonNull Purchase purchase) throws IapException {
        DeveloperPayload payload = findStoredPayload(purchase);

        if (payload == null) {
            payload = findLegacyPayload(purchase);
        }

        if (payload == null) {
            IapProduct product = queryProduct(purchase);
            SkuDetails skuDetails = queryProductDetails(product.getProductType(), purchase);
            payload = findPayloadFromDetails(purchase, skuDetails);

            if (payload == null) {
                IapLog.i(logTag, "DeveloperPayload of purchase is null.");
                payload = PurchaseHelper.createPurchaseInfo(product, skuDetails, userId);
            }
        }

        return verifyPurchase(purchase, payload);
    }

    /**
     * The error is reported with the purchase attached and rethrown, so only this purchase fails.
     */
    @NonNull
    private IapProduct queryProduct(@NonNull Purchase purchase) throws IapException {
        try {
            return purchaseHelper.getProduct(purchase.getProductId(), false);
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to query product." + e);
            reportError(e, purchase);
            throw e;
        }
    }

    /**
     * Needs the product type from queryProduct, converted to the store's type, to request the SKU
     * details.
     */
    @NonNull
    private SkuDetails queryProductDetails(@NonNull String productType, @NonNull Purchase purchase)
            throws IapException {
        try {
            return purchaseHelper.getSkuDetails(PurchaseHelper.toStoreType(productType), purchase.getProductId());
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to query product details." + e);
            reportError(e, purchase);
            throw e;
        }
    }

    /**
     * Exceptions from verification propagate unchanged; VerifyPurchaseTask reports them itself.
     */
    @NonNull
    private IapPurchase verifyPurchase(@NonNull Purchase purchase, @NonNull DeveloperPayload payload)
            throws IapException {
        IapPurchase result =
                new VerifyPurchaseTask(this.purchaseHelper, purchase, payload).verify();
        return result;
    }

    @Nullable
    private DeveloperPayload findStoredPayload(@NonNull Purchase purchase) {
        return PurchaseHelper.parsePurchaseInfo(purchase);
    }

    @Nullable
    private DeveloperPayload findLegacyPayload(@NonNull Purchase purchase) {
        return PurchaseHelper.parseLegacyPurchaseInfo(purchase);
    }

    @Nullable
    private DeveloperPayload findPayloadFromDetails(
            @NonNull Purchase purchase, @NonNull SkuDetails skuDetails) {
        DeveloperPayload payload = purchaseHelper.parseConsumablePurchaseInfo(purchase, skuDetails);
        return payload;
    }

    private void reportEvent(@NonNull String message) {
        IapLogger.log(purchaseHelper, "REPROCESS_PURCHASES", message, userId);
    }

    /**
     * Used when no single purchase is involved; passes null as the purchase.
     */
    private void reportError(@NonNull IapException error) {
        reportError(error, null);
    }

    private void reportError(@NonNull IapException error, @Nullable Purchase purchase) {
        IapLogger.log(
                purchaseHelper,
                "REPROCESS_PURCHASES",
                error.getMessage(),
                userId,
                error.getResult(),
                purchase);
    }
}
