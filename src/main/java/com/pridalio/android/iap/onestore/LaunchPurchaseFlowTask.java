/*
 * Starts a ONE store purchase on a worker thread. It first requires a registered user ID. It then
 * looks up the IAP product through the store adapter, rejecting deactivated or non-consumable
 * products, and converts its type to fetch the ONE store ProductDetails. Finally it hands both to
 * store.purchase. Each step runs only if the previous one succeeded. Each failure is written
 * through PurchaseLogger under the "LAUNCH_PURCHASE" action together with its IapResult, and then
 * rethrown unchanged.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.onestore.client.api.ProductDetails;

/**
 * {@link IapTask}를 구현하여 IAP 상품 구매를 위해 ONE store에 구매 요청하는 클래스이다.
 */
class LaunchPurchaseFlowTask implements IapTask {

    /**
     * Tag for IapLog output only; PurchaseLogger uses its own tag.
     */
    private static final String TAG = "LaunchPurchaseFlowTask";

    @NonNull
    private final Activity activity;
    @NonNull
    private final MobillOneStoreAdapter store;
    @Nullable
    private final String userId;
    @NonNull
    private final IapPurchaseFlowParams params;

    LaunchPurchaseFlowTask(@NonNull Activity activity,
                           @NonNull MobillOneStoreAdapter store,
                           @Nullable String userId,
                           @NonNull IapPurchaseFlowParams params) {
        this.activity = activity;
        this.store = store;
        this.userId = userId;
        this.params = params;
    }

    @Override
    @WorkerThread
    public Object execute() throws IapException {
        // Returns null when the flow was launched; failures arrive as IapException.
        return run();
    }

    @WorkerThread
    public Void run() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task.\n"
                      + "userId: " + userId + "\n"
                      + "params: " + params.toJsonString());
        logStep("Launch purchase flow(" + params.getProductId() + ").");

        // TextUtils.isEmpty rejects both null and ""; this runs before any lookup, so the logged
        // error carries no product data.
        if (TextUtils.isEmpty(userId)) {
            IapException exception = new IapException(IapResult.USER_ID_NOT_REGISTERED, "User ID is not registered.");
            logError(exception);
            throw exception;
        }

        // Order matters: the ONE store lookup needs the validated IapProduct, and purchase needs
        // both objects.
        IapProduct product = getProduct(params.getProductId());
        ProductDetails oneStoreProduct = getOneStoreProduct(product);
        launchPurchaseFlow(activity, product, oneStoreProduct, userId);

        IapLog.i(TAG, "Purchase flow launching was successful.");
        return null;
    }

    @NonNull
    private IapProduct getProduct(@NonNull String productId) throws IapException {
        IapProduct product = store.getProduct(productId, false);

        // The deactivation check runs before the type check, so a deactivated product of an
        // unsupported type reports deactivation.
        if (!product.isActivated()) {
            IapException exception = new IapException(IapResult.PRODUCT_UNAVAILABLE,
                                                      String.format("Product(\"%s\") is deactivated.", product.getProductId()));
            logErrorWithProduct(exception, product);
            throw exception;
        }

        // Only types accepted by isConsumableType get through; every other type fails with
        // PRODUCT_UNAVAILABLE.
        if (!MobillOneStoreAdapter.isConsumableType(product.getProductType())) {
            IapException exception = new IapException(IapResult.PRODUCT_UNAVAILABLE,
                                                      String.format("Product type(\"%s\") is not supported.", product.getProductType()));
            logErrorWithProduct(exception, product);
            throw exception;
        }

        return product;
    }

    @NonNull
    private ProductDetails getOneStoreProduct(@NonNull IapProduct product) throws IapException {
        ProductDetails oneStoreProduct;
        // The IAP product type is converted to the ONE store type before ONE store is queried.
        String productType = MobillOneStoreAdapter.toOneStoreProductType(product.getProductType());

        try {
            oneStoreProduct = store.getOneStoreProduct(productType, product.getProductId());
        } catch (IapException exception) {
            logErrorWithProduct(exception, product);
            throw exception;
        }

        return oneStoreProduct;
    }

    private void launchPurchaseFlow(@NonNull Activity activity,
                                    @NonNull IapProduct product,
                                    @NonNull ProductDetails oneStoreProduct,
                                    @NonNull String userId) throws IapException {
        try {
            // userId is non-null here because run() rejected empty IDs earlier.
            store.purchase(activity, product, oneStoreProduct, userId);
        } catch (IapException exception) {
            logErrorWithProduct(exception, product);
            throw exception;
        }
    }

    private void logStep(@NonNull String message) {
        // This overload carries no IapResult, so PurchaseLogger records the step at DEBUG level.
        PurchaseLogger.log(store, "LAUNCH_PURCHASE", message, userId);
    }

    private void logError(@NonNull IapException exception) {
        logErrorWithProduct(exception, null);
    }

    private void logErrorWithProduct(@NonNull IapException exception, @Nullable IapProduct product) {
        // This overload takes an IapResult, so the record is logged at FATAL level; with a null
        // product, no product fields are added.
        PurchaseLogger.log(store, "LAUNCH_PURCHASE", exception.getMessage(), userId,
                           exception.getResult(), product);
    }

}
