/*
 * For each requested product type, queries the user's current purchases through the adapter,
 * resolves a product type and price for each purchase, and verifies it through VerifyPurchaseTask,
 * collecting one IapPurchaseResult per purchase. When every type has been handled, the results of
 * ReprocessLegacyPurchasesTask for the same user are appended. Type and price come from a
 * developer payload if one parses, otherwise from a payment token (treated as consumable, with the
 * payment sequence used as the price), otherwise from product and product-details lookups. A
 * failure on a single purchase becomes a failed result, but a failed purchase query aborts the
 * whole run with an exception, which also skips the legacy pass.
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
import com.pridalio.android.iap.onestore.legacy.PaymentToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Task to reprocess purchases.
 */
class ReprocessPurchasesTask implements IapTask {

    private static final String LOG_TAG = "ReprocessPurchasesTask";

    @NonNull
    private final MobillOneStoreAdapter purchaseHelper;
    /**
     * The types are processed in list order, and the results follow that order.
     */
    @NonNull
    private final List<String> productTypes;
    @NonNull
    private final String userId;

    @WorkerThread
    @Override
    public Object execute() throws IapException {
        // Propagates a purchase-query failure from reprocessPurchases; per-purchase failures are
        // already folded into the returned list.
        return reprocessPurchases();
    }

    /**
     * Both package-level constructors funnel into this one, so the stored list is always non-empty
     * only if the caller passed something.
     */
    private ReprocessPurchasesTask(@NonNull final MobillOneStoreAdapter helper, @NonNull final List<String> productTypes, @NonNull final String userId) {
        this.purchaseHelper = helper;
        this.productTypes = productTypes;
        this.userId = userId;
    }

    ReprocessPurchasesTask(@NonNull final MobillOneStoreAdapter helper, @NonNull final String[] productTypes, @NonNull final String userId) {
        // Arrays.asList returns a fixed-size view backed by the array, so later writes to the
        // caller's array would show through in productTypes.
        this(helper, Arrays.asList(productTypes), userId);
    }

    ReprocessPurchasesTask(@NonNull final MobillOneStoreAdapter helper, @NonNull final String productType, @NonNull final String userId) {
        // Wraps a single type in an immutable one-element list.
        this(helper, Collections.singletonList(productType), userId);
    }

    /**
     * Reprocesses the purchases, followed by the legacy purchases.
     * <p>
     * If processing is successful, {@link IapPurchaseResult#isSuccess()} for each result returns {@code true}.
     * If the processing is failed, {@link IapPurchaseResult#isSuccess()} for each result returns {@code false}.
     *
     * @return The result of processing purchases.
     * @throws IapException Thrown if queries about purchases failed.
     */
    @WorkerThread
    public List<IapPurchaseResult> reprocessPurchases()
            throws IapException {
        IapLog.d(LOG_TAG, "Execute the purchases reprocessing task.\nuserId: " + userId + "\nproductTypes: " + productTypes);

        List<IapPurchaseResult> results = new ArrayList<>();
        for (String productType : productTypes) {
            IapLog.d(LOG_TAG, "Start to reprocess purchases(" + productType + ")");
            // An exception here leaves the method immediately; results gathered for earlier types
            // are discarded and the legacy pass does not run.
            List<OneStorePurchase> purchases = queryPurchases(productType);

            if (!purchases.isEmpty()) {
                // Logs only when the type has purchases, naming the type and how many there are.
                logProgress("Reprocess purchases (productType: " + productType + ", " + purchases.size() + " purchases).");
            }

            for (OneStorePurchase purchase : purchases) {
                IapLog.d(LOG_TAG, "Purchase: " + purchase);
                IapPurchaseResult result;
                // Each purchase is processed independently; processPurchase has already logged its
                // failure before the exception is caught here.
                try {
                    IapPurchase iapPurchase = processPurchase(purchase);
                    result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                } catch (IapException e) {
                    result = new IapPurchaseResult(e);
                }

                results.add(result);
            }
        }

        // The legacy pass runs once, after all types, even when productTypes is empty. Example:
        // types A and B with two and one purchases plus one legacy record give four results,
        // ordered A, A, B, legacy.
        results.addAll(new ReprocessLegacyPurchasesTask(purchaseHelper, userId).reprocessLegacyPurchases());

        IapLog.d(LOG_TAG, "Purchases reprocessing task finished: " + results);
        return results;
    }

    @NonNull
    private List<OneStorePurchase> queryPurchases(@NonNull final String productType)
            throws IapException {
        try {
            return purchaseHelper.getPurchases(productType);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query purchases: " + e);
            // No purchase exists yet at this point, so the failure is logged without one.
            logError(e);
            throw e;
        }
    }

    @NonNull
    private IapPurchase processPurchase(@NonNull final OneStorePurchase purchase)
            throws IapException {
        String iapProductType = null;
        String iapPrice = null;

        // The developer payload takes precedence; the payment token is consulted only when no
        // payload parses.
        final DeveloperPayload developerPayload = MobillOneStoreAdapter.parseDeveloperPayload(purchase);
        if (developerPayload != null) {
            // A payload belonging to another user is rejected with code 6 without querying the
            // store.
            if (developerPayload.verifyUserId(userId)) {
                iapProductType = developerPayload.getProductType();
                iapPrice = developerPayload.getPrice();
            } else {
                // The user id do not match
                IapException e = new IapException(6, "User id do not match.");
                logFailure(e, purchase);
                throw e;
            }
        } else {
            final PaymentToken paymentToken = MobillOneStoreAdapter.parsePaymentToken(purchase);
            if (paymentToken != null) {
                if (paymentToken.matchesUserId(userId)) {
                    // Token purchases are always treated as consumable, and the payment sequence
                    // stands in for the price.
                    iapProductType = "CONSUMABLE";
                    iapPrice = paymentToken.getPaymentSeq();
                } else {
                    // The user id do not match
                    IapException e = new IapException(6, "User id do not match.");
                    logFailure(e, purchase);
                    throw e;
                }
            } else {
                IapLog.i(LOG_TAG, "DeveloperPayload of purchase is null.");
                // Without payload or token, both type and price have to be fetched, and the
                // product is fetched first because its type feeds the details query.
                final IapProduct product = queryProduct(purchase);
                // The type must be known first because the details query maps it through
                // toOneStoreProductType.
                final ProductDetails productDetails = queryProductDetails(product.getProductType(), purchase);
                iapProductType = product.getProductType();
                iapPrice = productDetails.getPrice();
            }
        }

        // This check applies to all three branches, so an empty price from a payload, token or
        // details response fails with code 5.
        if (TextUtils.isEmpty(iapPrice)) {
            IapException e = new IapException(5, "Price cannot be null or empty.");
            logFailure(e, purchase);
            throw e;
        }

        // The currency is fixed to KRW whatever source supplied the price.
        return verifyPurchase(purchase, iapProductType, iapPrice, "KRW", userId);
    }

    @NonNull
    private IapProduct queryProduct(@NonNull final OneStorePurchase purchase)
            throws IapException {
        try {
            // The failure is logged together with the purchase and rethrown, so reprocessPurchases
            // records it as a failed result for that purchase.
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
            @NonNull final String priceCurrencyCode, @NonNull final String userId) throws IapException {
        // A fresh VerifyPurchaseTask is created per purchase; it can return null on server code
        // 105, which still counts as a success here.
        return new VerifyPurchaseTask(purchaseHelper, purchase, productType, price, priceCurrencyCode, userId).verifyPurchase();
    }

    private void logProgress(@NonNull final String message) {
        PurchaseLogger.log(purchaseHelper, "REPROCESS_PURCHASES", message, userId);
    }

    private void logError(@NonNull final IapException e) {
        // Used for failures that are not tied to a single purchase, such as the purchase query.
        logFailure(e, null);
    }

    private void logFailure(@NonNull final IapException e, @Nullable final OneStorePurchase purchase) {
        PurchaseLogger.log(purchaseHelper, "REPROCESS_PURCHASES", e.getMessage(), userId, e.getResult(), purchase);
    }
}
