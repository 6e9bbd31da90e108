/*
 * Reads the purchase records kept in the local purchase-log database, rebuilds a developer payload
 * for each stored receipt, and passes it to VerifyPurchaseTask, collecting one IapPurchaseResult
 * per record. The payload comes from the receipt's legacy data first. Failing that, it is parsed
 * from the product's SKU details, and as a last resort it is created for the configured user id. A
 * record is deleted from the database only after its verification succeeds, so failed records stay
 * for a later run. A failure in one record does not stop the loop, and failures are reported
 * through IapLogger under REPROCESS_LEGACY_PURCHASES.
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
import com.pridalio.android.iap.google.session.PurchaseLogDatabase;

import java.util.ArrayList;
import java.util.List;

class ReprocessLegacyPurchasesTask implements IapTask {
    private static final String logTag = "ReprocessLegacyPurchasesTask";

    @NonNull
    private final PurchaseHelper purchaseHelper;
    @NonNull
    private final String userId;

    ReprocessLegacyPurchasesTask(@NonNull PurchaseHelper purchaseHelper, @NonNull String userId) {
        this.purchaseHelper = purchaseHelper;
        this.userId = userId;
    }

    @NonNull
    @Override
    @WorkerThread
    public Object execute() throws IapException {
        // Delegates to reprocessLegacyPurchases, returning its list as Object to fit the IapTask
        // contract.
        return reprocessLegacyPurchases();
    }

    /**
     * Declares no checked exception: every IapException raised while handling a record is turned
     * into a failed result. A null list from the database is treated like an empty one and yields
     * an empty result list. Example: three records where only the second fails verification give
     * three results in database order, with the first and third records deleted and the second
     * kept.
     */
    @WorkerThread
    @NonNull
    public List<IapPurchaseResult> reprocessLegacyPurchases() {
        IapLog.d(logTag, "Execute the legacy purchases reprocessing task." +
                "\nuserId: " + userId);

        PurchaseLogDatabase db = new PurchaseLogDatabase(purchaseHelper.getContext());
        List<PurchaseLogDatabase.PurchaseRecord> legacyPurchases = db.getPurchases();
        IapLog.d(logTag, ((legacyPurchases != null) ? legacyPurchases.size() : 0) + " legacy purchases exist.");

        List<IapPurchaseResult> purchaseResults = new ArrayList<>();
        if (legacyPurchases != null) {
            if (!legacyPurchases.isEmpty()) {
                // The event is reported only when there is at least one record, so empty runs
                // leave no trace in the report log.
                reportEvent("Reprocess legacy purchases(" + legacyPurchases.size() + " purchases).");
            }
            for (PurchaseLogDatabase.PurchaseRecord legacyPurchase : legacyPurchases) {
                Purchase purchase = legacyPurchase.getReceipt();
                IapLog.d(logTag, "Legacy purchase: " + purchase);

                IapPurchaseResult purchaseResult;
                try {
                    IapPurchase result = processLegacyPurchase(purchase);
                    purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), result);
                } catch (IapException e) {
                    IapLog.e(logTag, "Failed to reprocess legacy purchase: " + e);
                    // The failed result wraps the exception so the caller can read its result
                    // code.
                    purchaseResult = new IapPurchaseResult(e);
                }
                if (purchaseResult.isSuccess()) {
                    // If the reprocessed legacy purchase was successful, delete the purchase from local storage.
                    String paymentSequence = legacyPurchase.getPaymentSeq();
                    IapLog.d(logTag, "Delete the legacy purchase(" + paymentSequence + ") in the database.");
                    reportEvent("Delete the legacy purchase(" + paymentSequence + ") in the database.");
                    // The deletion key is the record's payment sequence, not a value taken from
                    // the receipt, and it runs only after a success.
                    db.deletePurchase(paymentSequence);
                }
                // Every record adds exactly one result, whether it succeeded or failed.
                purchaseResults.add(purchaseResult);
            }
        }

        IapLog.d(logTag, "Legacy purchases reprocessing task finished: " + purchaseResults);
        return purchaseResults;
    }

    /**
     * The product and SKU detail queries run only when the receipt holds no legacy payload. Any
     * exception from them or from verification propagates to the loop in reprocessLegacyPurchases,
     * which records it as a failed result.
     */
    @NonNull
    private IapPurchase processLegacyPurchase(@NonNull Purchase purchase) throws IapException {
        DeveloperPayload payload = findStoredPayload(purchase);

        if (payload == null) {
            IapProduct product = queryProduct(purchase);
            SkuDetails skuDetails = queryProductDetails(product.getProductType(), purchase);
            payload = findPayloadFromDetails(purchase, skuDetails);

            if (payload == null) {
                IapLog.i(logTag, "DeveloperPayload of legacy purchase is null.");
                payload = PurchaseHelper.createPurchaseInfo(product, skuDetails, userId);
            }
        }

        return verifyPurchase(purchase, payload);
    }

    /**
     * Reports the error with the receipt attached and rethrows it, so the record ends as a failed
     * result and stays in the database.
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
     * The product type from the product query is converted to the store's type before the SKU
     * details are requested, so this must run after queryProduct.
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
     * No extra handling here; exceptions from verify reach the caller, and reporting for them
     * happens inside VerifyPurchaseTask.
     */
    @NonNull
    private IapPurchase verifyPurchase(@NonNull Purchase purchase, @NonNull DeveloperPayload payload)
            throws IapException {
        IapPurchase result =
                new VerifyPurchaseTask(this.purchaseHelper, purchase, payload).verify();
        return result;
    }

    /*
     * Parse the legacy DeveloperPayload from the purchase.
     */
    @Nullable
    private DeveloperPayload findStoredPayload(@NonNull Purchase purchase) {
        return PurchaseHelper.parseLegacyPurchaseInfo(purchase);
    }

    /**
     * May return null, in which case processLegacyPurchase creates a payload from the product,
     * details and user id.
     */
    @Nullable
    private DeveloperPayload findPayloadFromDetails(
            @NonNull Purchase purchase, @NonNull SkuDetails skuDetails) {
        DeveloperPayload payload = purchaseHelper.parseConsumablePurchaseInfo(purchase, skuDetails);
        return payload;
    }

    private void reportEvent(@NonNull String message) {
        IapLogger.log(purchaseHelper, "REPROCESS_LEGACY_PURCHASES", message, userId);
    }

    /**
     * Unlike reportEvent, this also passes the error's result and the receipt to the logger.
     */
    private void reportError(@NonNull IapException error, @Nullable Purchase purchase) {
        IapLogger.log(
                purchaseHelper,
                "REPROCESS_LEGACY_PURCHASES",
                error.getMessage(),
                userId,
                error.getResult(),
                purchase);
    }
}
