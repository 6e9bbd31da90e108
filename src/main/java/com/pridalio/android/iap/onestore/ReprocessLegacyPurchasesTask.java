/*
 * Loads purchase records kept in a legacy local database, verifies each one for the current user
 * through VerifyPurchaseTask, and deletes a record only when its verification succeeds. Each
 * record yields one IapPurchaseResult, so one failing record does not stop the rest, and failed
 * records stay stored for the next run. The value passed to verification as the price is a payment
 * sequence taken from a payment token bound to the user or, when no token can be parsed, the price
 * from the product details queried through the adapter. Progress and failures go to PurchaseLogger
 * under the REPROCESS_LEGACY_PURCHASES stage.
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
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.iap.onestore.client.api.ProductDetails;
import com.pridalio.android.iap.onestore.legacy.LegacyDatabaseHelper;
import com.pridalio.android.iap.onestore.legacy.PaymentToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Task to process legacy purchases.
 */
public class ReprocessLegacyPurchasesTask implements IapTask {

    private static final String LOG_TAG = "ReprocessLegacyPurchasesTask";

    /**
     * Adapter used for product lookups, for verification and for logging; it also supplies the
     * Context that the legacy database helper is built from.
     */
    @NonNull
    private final MobillOneStoreAdapter purchaseHelper;
    /**
     * Created in the constructor; it is both the source of the records and the target of deletes
     * after successful verification.
     */
    @NonNull
    private final LegacyDatabaseHelper legacyStore;
    /**
     * Compared with each payment token's user, passed to verification, and attached to every log
     * entry.
     */
    @NonNull
    private final String userId;

    @NonNull
    @WorkerThread
    @Override
    public Object execute()
            throws IapException {
        // reprocessLegacyPurchases declares no checked exception, so per-record IapExceptions come
        // back as failed results in the list rather than being thrown from here.
        return reprocessLegacyPurchases();
    }

    /**
     * Constructs a task to process legacy purchases.
     *
     * @param helper The {@link MobillOneStoreAdapter} object.
     * @param userId The user identifier to check.
     */
    ReprocessLegacyPurchasesTask(@NonNull final MobillOneStoreAdapter helper, @NonNull final String userId) {
        purchaseHelper = helper;
        this.userId = userId;
        // The database helper is built per task from the adapter's context, so getContext must be
        // usable when the task is constructed.
        legacyStore = new LegacyDatabaseHelper(purchaseHelper.getContext());
    }

    /**
     * Reprocesses the legacy purchases.
     * <p>
     * If processing is successful, {@link IapPurchaseResult#isSuccess()} for each result returns {@code true}
     * and the legacy purchase is deleted from the database.
     * If the processing is failed, {@link IapPurchaseResult#isSuccess()} for each result returns {@code false}.
     *
     * @return The result of processing purchases.
     */
    @NonNull
    @WorkerThread
    public List<IapPurchaseResult> reprocessLegacyPurchases() {
        IapLog.d(LOG_TAG, "Execute the legacy purchases reprocessing task.\nuserId: " + userId);

        // Never null: loadLegacyPurchases turns a null from the store into an empty list, so an
        // empty database simply yields an empty result list.
        final List<LegacyDatabaseHelper.PurchaseRecord> records = loadLegacyPurchases();
        IapLog.d(LOG_TAG, records.size() + " legacy purchases exist.");
        if (!records.isEmpty()) {
            // The progress entry is written only when there is something to reprocess, so empty
            // runs leave no log entry under this stage.
            logProgress("Reprocess legacy purchases(" + records.size() + " purchases).");
        }

        final List<IapPurchaseResult> results = new ArrayList<>();
        for (LegacyDatabaseHelper.PurchaseRecord record : records) {
            final OneStorePurchase purchase = record.getPurchaseData();
            IapLog.d(LOG_TAG, "Legacy purchase: " + purchase);
            IapPurchaseResult result;

            // Catching per record keeps the loop going; the failed result carries the exception,
            // which consumeLegacyPurchase has already logged.
            try {
                IapPurchase iapPurchase = consumeLegacyPurchase(purchase);
                result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
            } catch (IapException e) {
                result = new IapPurchaseResult(e);
            }

            // Deletion happens only after success, so a failed record is retried next time.
            // Example: with three records where the second fails, the first and third are deleted,
            // the second stays, and three results are returned.
            if (result.isSuccess()) {
                final String paymentSeq = record.getPaymentSeq();
                IapLog.d(LOG_TAG, "Delete the legacy purchase(" + paymentSeq + ") in the database.");
                logProgress("Delete the legacy purchase(" + paymentSeq + ") in the database.");
                // The delete is keyed by the stored record's payment sequence, not by the one
                // parsed from the purchase's token.
                deleteLegacyPurchase(paymentSeq);
            }

            // Results keep the order of the records and include failures as well as successes.
            results.add(result);
        }

        IapLog.d(LOG_TAG, "Legacy purchases reprocessing task finished: " + results);
        return results;
    }

    /**
     * Resolves the payment sequence for one legacy purchase and verifies it as a consumable priced
     * in KRW; every failure is logged with the purchase before being thrown to the loop.
     */
    private IapPurchase consumeLegacyPurchase(@NonNull final OneStorePurchase purchase)
            throws IapException {
        String paymentSeq;
        // A null token means the purchase carries none, and the code falls back to product lookups
        // instead.
        final PaymentToken paymentToken = MobillOneStoreAdapter.parsePaymentToken(purchase);
        if (paymentToken != null) {
            // A token issued for another user is rejected with code 6 before any network call is
            // made.
            if (paymentToken.matchesUserId(userId)) {
                paymentSeq = paymentToken.getPaymentSeq();
            } else {
                // The user id do not match
                IapException e = new IapException(6, "User id do not match.");
                logFailure(e, purchase);
                throw e;
            }
        } else {
            // The fallback needs two lookups because the details query takes the product type from
            // the first one; the details price then stands in for the payment sequence.
            final IapProduct product = queryProduct(purchase);
            final ProductDetails productDetails = queryProductDetails(product.getProductType(), purchase);
            paymentSeq = productDetails.getPrice();
        }

        // This check covers both branches, so an empty token sequence and an empty details price
        // both fail with code 5.
        if (TextUtils.isEmpty(paymentSeq)) {
            IapException e = new IapException(5, "Price cannot be null or empty.");
            logFailure(e, purchase);
            throw e;
        }

        // The fixed type "CONSUMABLE" also makes VerifyPurchaseTask run its consumption step,
        // because that step compares the type case-insensitively with the same string.
        return verifyPurchase(purchase, "CONSUMABLE", paymentSeq, "KRW");
    }

    @NonNull
    private IapProduct queryProduct(@NonNull final OneStorePurchase purchase)
            throws IapException {
        try {
            // The failure is logged together with the purchase and rethrown, so the caller's loop
            // records it as a failed result.
            return purchaseHelper.getProduct(purchase.getProductId(), false);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query product." + e);
            logFailure(e, purchase);
            throw e;
        }
    }

    @NonNull
    private ProductDetails queryProductDetails(@NonNull final String productType, @NonNull final OneStorePurchase purchase)
            throws IapException {
        try {
            // The IAP product type is converted by toOneStoreProductType before being used for the
            // store's details query.
            return purchaseHelper.getOneStoreProduct(MobillOneStoreAdapter.toOneStoreProductType(productType), purchase.getProductId());
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query product details." + e);
            logFailure(e, purchase);
            throw e;
        }
    }

    @NonNull
    private IapPurchase verifyPurchase(@NonNull final OneStorePurchase purchase, @NonNull final String productType, @NonNull final String price,
            @NonNull final String priceCurrencyCode) throws IapException {
        // A fresh VerifyPurchaseTask is created per purchase; its result can be null when the
        // server answers with code 105, and the caller still counts that as a success.
        return new VerifyPurchaseTask(purchaseHelper, purchase, productType, price, priceCurrencyCode, userId).verifyPurchase();
    }

    @NonNull
    private List<LegacyDatabaseHelper.PurchaseRecord> loadLegacyPurchases() {
        List<LegacyDatabaseHelper.PurchaseRecord> records = legacyStore.loadPurchases();
        // Normalises a null from the store to an empty list so that callers can iterate without a
        // null check.
        return records == null ? new ArrayList<LegacyDatabaseHelper.PurchaseRecord>() : records;
    }

    private void deleteLegacyPurchase(@NonNull final String paymentSeq) {
        legacyStore.deleteByPaymentSeq(paymentSeq);
    }

    private void logProgress(@NonNull final String message) {
        PurchaseLogger.log(purchaseHelper, "REPROCESS_LEGACY_PURCHASES", message, userId);
    }

    private void logFailure(@NonNull final IapException e, @Nullable final OneStorePurchase purchase) {
        // Unlike logProgress, this entry also carries the exception's result and, when given, the
        // purchase.
        PurchaseLogger.log(purchaseHelper, "REPROCESS_LEGACY_PURCHASES", e.getMessage(), userId, e.getResult(), purchase);
    }
}
