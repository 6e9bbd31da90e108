/*
 * Runs the Google Play side of in-app purchases for the current user. Each public call captures
 * the user ID on the calling thread, queues the work, and hands results back through listeners.
 * PurchaseHelper makes every store and server request, while ReprocessPurchasesTask and
 * UpdatePurchasesTask handle purchases already owned and fresh purchase results. startSetup must
 * finish before setUserId triggers a purchase sync. dispose() ends the session by dropping the
 * listener, stopping the executor and closing the store connection. Purchase flow outcomes never
 * return to the caller of launchPurchaseFlow; they go to the PurchasesUpdatedListener given at
 * construction.
 */
package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.api.BillingConfig;
import com.pridalio.android.iap.google.billing.api.Purchase;
import com.pridalio.android.iap.google.billing.api.SkuDetails;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The {@link GoogleIapService} in use. It joins Google Play and the Mobill server through
 * {@link PurchaseHelper}, as OneStoreIapServiceImpl does for ONE store: background work runs on
 * one single-thread executor in submission order, and answers are posted to the UI thread. The
 * store reports purchase outcomes to {@link #onPurchaseResult(int, List)}.
 */
class GoogleBillingService extends GoogleIapService implements BillingConfig {

    private static final String TAG = "GoogleBillingService";

    /**
     * Holds both the store connection and the server client. Every background task goes through
     * it.
     */
    @NonNull
    private final PurchaseHelper helper;

    /**
     * Set when setup finishes, whether it succeeded or failed, and reset by dispose().
     * setUserId() only syncs purchases while it is true.
     */
    private boolean setupFinished;

    /**
     * Set only in the constructor and cleared by dispose(). Once disposed, this instance never
     * delivers purchase results again, even if new work is queued.
     */
    @Nullable
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Created lazily by getExecutor() and nulled by dispose(). A call made after dispose() gets a
     * fresh executor.
     */
    @Nullable
    private ExecutorService executor;

    /**
     * Read on the calling thread and copied into each queued task. A task therefore keeps the ID
     * held when it was submitted, even if setUserId changes it later.
     */
    @Nullable
    private String userId;

    /**
     * Passes this object to PurchaseHelper as the BillingConfig, which hands it on to
     * BillingClientHelper. Nothing connects to the store until startSetup() is called.
     */
    GoogleBillingService(@NonNull Context context,
                         @NonNull String appKey,
                         @NonNull PurchasesUpdatedListener purchasesUpdatedListener,
                         @NonNull ServiceZone serviceZone) {
        this.helper = new PurchaseHelper(context, appKey, serviceZone, this);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @UiThread
    @Override
    public void startSetup(@NonNull final SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the Google Play service."
                + "\n- appKey: " + helper.getAppKey()
                + "\n- serviceZone: " + helper.getServiceZone());

        // The user id is captured now, as in OneStoreIapServiceImpl.
        final String userId = this.userId;
        // When the helper reports, the sync is queued before the listener is told, and it runs
        // whether setup succeeded or failed. A failed sync is only logged.
        helper.setup(new SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "Google Play setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to setup Google Play: " + result);
                    IapLogger.log(helper, "SETUP", result.getMessage(), userId, result);
                }

                setupFinished = true;
                if (!TextUtils.isEmpty(userId)) {
                    syncPurchases(userId);
                }
                listener.onSetupFinished(result);
            }
        });
    }

    @UiThread
    @Override
    public void dispose() {
        IapLog.i(TAG, "Dispose the Google Play service.");
        Validate.runningOnUiThread(
                "GoogleBillingService#dispose() method should be called from the UI thread");

        setupFinished = false;
        // Results still queued for the UI thread are dropped, because the listener is read when
        // they are delivered.
        purchasesUpdatedListener = null;

        if (executor != null) {
            // shutdownNow() drops tasks still waiting in the queue and interrupts the running one.
            // A store call waiting in that task can end with InterruptedException, which
            // PurchaseHelper turns into an IapException with IapResult.ERROR.
            executor.shutdownNow();
            executor = null;
        }

        // The store connection is closed only after the executor has stopped accepting work.
        helper.disconnect();
        // With the ID cleared, later launches and purchase queries report USER_ID_NOT_REGISTERED
        // until setUserId() is called again.
        userId = null;
    }

    @Override
    public void setUserId(@Nullable String userId) {
        IapLog.d(TAG, "Set the user id: " + userId);

        // A new non-empty id after setup reprocesses the store's purchases for that user.
        if (!TextUtils.equals(this.userId, userId)) {
            this.userId = userId;

            // Before setup finishes, only the ID is stored, and startSetup() syncs it when setup
            // ends. A null or empty ID just clears the stored one and starts no sync. Setting the
            // same ID twice does nothing.
            if (setupFinished && !TextUtils.isEmpty(userId)) {
                syncPurchases(userId);
            }
        }
    }

    @Override
    @Nullable
    public String getUserId() {
        return userId;
    }

    /**
     * Queues the reprocessing of the store's purchases of every product type for the user. It
     * reports nothing back, as in OneStoreIapServiceImpl.
     */
    private void syncPurchases(@NonNull final String userId) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // With PRODUCT_TYPES as they stand, this builds ["inapp", "subs"]. One task
                // therefore reprocesses both one-time and subscription purchases.
                List<String> skuTypes = new ArrayList<>();
                for (String productType : PurchaseHelper.getProductTypes()) {
                    skuTypes.add(PurchaseHelper.toStoreType(productType));
                }
                try {
                    new ReprocessPurchasesTask(helper, skuTypes, userId).reprocessPurchases();
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to sync purchases: " + e);
                }
            }
        });
    }

    /**
     * Active products from Mobill, each with its Google Play details. Products that Google Play
     * does not list for their type go to the invalid list.
     */
    @Override
    public void queryProductDetails(@NonNull Activity activity,
                                    @NonNull final ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        final String userId = this.userId;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResult.newSuccess("Product details query was successful.");
                List<IapProductDetails> productDetails = new ArrayList<>();
                List<IapProduct> invalidProducts = new ArrayList<>();
                try {
                    // Always refreshes the product list from the server, which also refills the
                    // cache that launch() reads later. Only activated products are kept, so
                    // deactivated ones appear in neither list.
                    List<IapProduct> products = helper.getProducts(false, true);
                    Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
                    // Makes one store query per product type, and only for types that have
                    // products. The details of all types are merged into one map keyed by the
                    // store's product ID.
                    for (String productType : PurchaseHelper.getProductTypes()) {
                        List<String> productIds = new ArrayList<>();
                        for (IapProduct product : products) {
                            if (productType.equalsIgnoreCase(product.getProductType())) {
                                productIds.add(product.getProductId());
                            }
                        }
                        if (!productIds.isEmpty()) {
                            for (SkuDetails skuDetails : helper.querySkuDetails(PurchaseHelper.toStoreType(productType), productIds)) {
                                skuDetailsMap.put(skuDetails.getProductId(), skuDetails);
                            }
                        }
                    }
                    // The lookup uses the server's ID and is case-sensitive. For example, server
                    // products A (CONSUMABLE) and B (AUTO_RENEWABLE), with store details only for
                    // A, give productDetails [A] and invalidProducts [B]. A product whose type is
                    // neither listed type is never queried, so it normally lands in the invalid
                    // list.
                    for (IapProduct product : products) {
                        SkuDetails skuDetails = skuDetailsMap.get(product.getProductId());
                        if (skuDetails != null) {
                            productDetails.add(PurchaseHelper.toIapProductDetails(product, skuDetails));
                        } else {
                            invalidProducts.add(product);
                        }
                    }
                    IapLogger.log(helper, "QUERY_PRODUCTS", "Products details query was successful("
                            + productDetails.size() + " products).", userId);
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to query product details: " + e);
                    IapLogger.log(helper, "QUERY_PRODUCTS", e.getMessage(), userId, e.getResult());
                    // On failure both lists become null, so the listener must check the result
                    // before reading them.
                    result = e.getResult();
                    productDetails = null;
                    invalidProducts = null;
                }

                final IapResult finalResult = result;
                final List<IapProductDetails> finalProductDetails = productDetails;
                final List<IapProduct> finalInvalidProducts = invalidProducts;
                // The listener always runs on the UI thread, on success and on failure alike.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProductDetailsResponse(finalResult, finalProductDetails, finalInvalidProducts);
                    }
                });
            }
        });
    }

    /**
     * The outcome, and any failure to launch, goes to the PurchasesUpdatedListener.
     */
    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity,
                                   @NonNull final IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);

        final String userId = this.userId;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The task holds the activity and uses it on the worker thread when the flow
                    // starts.
                    launch(activity, params.getProductId(), userId);
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to launch the purchase flow: " + e);
                    IapLogger.log(helper, "LAUNCH_PURCHASE", e.getMessage(), userId, e.getResult());
                    // A launch failure is reported as a one-element result list. It goes through
                    // the same listener that later receives the flow's outcome, not through a
                    // return value or an exception.
                    notifyPurchasesUpdated(Collections.singletonList(new IapPurchaseResult(e)));
                }
            }
        });
    }

    @WorkerThread
    private void launch(@NonNull Activity activity, @NonNull String productId, @Nullable String userId)
            throws IapException {
        // Logged before any check, so every attempt is recorded, including ones rejected below.
        IapLogger.log(helper, "LAUNCH_PURCHASE", "Launch purchase flow(" + productId + ").", userId);
        if (TextUtils.isEmpty(userId)) {
            throw new IapException(IapResult.USER_ID_NOT_REGISTERED, "User ID is not registered.");
        }

        // Passing false also finds deactivated products. One that exists but is off therefore gets
        // the "deactivated" message rather than "unregistered". The product comes from the cache,
        // which getProducts fills from the server only when it is empty.
        IapProduct product = helper.getProduct(productId, false);
        if (!product.isActivated()) {
            throw new IapException(IapResult.PRODUCT_UNAVAILABLE, String.format("Product(\"%s\") is deactivated.", product.getProductId()));
        }
        // Checked before toStoreType(), which throws IllegalArgumentException for types it does
        // not list.
        if (!PurchaseHelper.isKnownProductType(product.getProductType())) {
            throw new IapException(IapResult.PRODUCT_UNAVAILABLE, String.format("Product type(\"%s\") is not supported.", product.getProductType()));
        }

        // Fetches fresh store details for this one product, so the price written into the payload
        // is the store's current price.
        SkuDetails skuDetails = helper.getSkuDetails(PurchaseHelper.toStoreType(product.getProductType()), productId);
        helper.launchPurchaseFlow(activity, product, skuDetails, userId);
    }

    /**
     * Mobill's verified and not yet consumed consumables of the user, after the store's unconsumed
     * purchases are reprocessed.
     */
    @Override
    public void queryConsumablePurchases(@NonNull Activity activity,
                                         @NonNull PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");
        queryPurchases(listener, "QUERY_CONSUMABLE_PURCHASES");
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");
        queryPurchases(listener, "QUERY_ACTIVATED_PURCHASES");
    }

    /**
     * action both selects the query and labels the log entries. Any string other than
     * "QUERY_CONSUMABLE_PURCHASES" runs the activated-purchases query.
     */
    private void queryPurchases(@NonNull final PurchasesResponseListener listener, @NonNull final String action) {
        final String userId = this.userId;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResult.newSuccess("Purchases query was successful.");
                List<IapPurchase> purchases = null;
                try {
                    if (TextUtils.isEmpty(userId)) {
                        throw new IapException(IapResult.USER_ID_NOT_REGISTERED);
                    }
                    if ("QUERY_CONSUMABLE_PURCHASES".equals(action)) {
                        // Runs first, in the same task, so purchases the store still holds
                        // unconsumed are verified on the server before the server list is read. If
                        // it throws, the server query is skipped.
                        new ReprocessPurchasesTask(helper, "inapp", userId).reprocessPurchases();
                        purchases = helper.queryConsumablePurchases(userId);
                    } else {
                        purchases = helper.queryActivatedPurchases(userId);
                    }
                    IapLogger.log(helper, action, "Purchases query was successful("
                            + purchases.size() + " purchases).", userId);
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to query purchases: " + e);
                    IapLogger.log(helper, action, e.getMessage(), userId, e.getResult());
                    // purchases stays null on any failure, and the null list reaches the listener
                    // together with the failed result.
                    result = e.getResult();
                }

                final IapResult finalResult = result;
                final List<IapPurchase> finalPurchases = purchases;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(finalResult, finalPurchases);
                    }
                });
            }
        });
    }

    /**
     * Google Play calls this after a purchase flow. Each purchase is verified, marked and consumed
     * on the executor, and the listener gets one result per purchase.
     */
    @Override
    public void onPurchaseResult(final int responseCode, @Nullable final List<Purchase> purchases) {
        IapLog.d(TAG, "Purchases updated."
                + "\n- responseCode: " + responseCode
                + "\n- purchases: " + purchases);

        // The ID is read when the store reports, not when the flow was launched. The two match
        // unless setUserId() was called in between.
        final String userId = this.userId;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs after any earlier queued task, such as a sync, because the executor has a
                // single thread.
                notifyPurchasesUpdated(new UpdatePurchasesTask(helper, userId, responseCode, purchases).updatePurchases());
            }
        });
    }

    private void notifyPurchasesUpdated(@NonNull final List<IapPurchaseResult> results) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read at delivery time, so results arriving after dispose() are dropped.
                PurchasesUpdatedListener listener = purchasesUpdatedListener;
                if (listener != null) {
                    listener.onPurchasesUpdated(results);
                }
            }
        });
    }

    @NonNull
    private ExecutorService getExecutor() {
        // A new executor created after dispose() accepts work again. Its purchase results are
        // still dropped, because the listener stays null.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
}
