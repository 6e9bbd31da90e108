/*
 * Lists the current user's consumable purchases on a worker thread: it rejects an empty user id,
 * reprocesses pending inapp purchases, then asks the adapter for the purchases. Errors from the id
 * check and the fetch are logged through PurchaseLogger under QUERY_CONSUMABLE_PURCHASES and then
 * rethrown, while a non-empty result is logged as product and payment ids.
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryConsumablePurchasesTask implements IapTask {

    private static final String TAG = "QueryConsumablePurchasesTask";

    @NonNull
    private final MobillOneStoreAdapter client;
    @Nullable
    private final String userId;

    QueryConsumablePurchasesTask(@NonNull MobillOneStoreAdapter client, @Nullable String userId) {
        this.client = client;
        this.userId = userId;
    }

    /**
     * {@inheritDoc}
     */
    @WorkerThread
    @Override
    public Object execute() throws IapException {
        // Returns the same list as queryPurchases, typed as Object for the IapTask interface.
        return queryPurchases();
    }

    /**
     * 미처리 구매를 재처리한 뒤 소비성 상품의 구매 목록을 조회합니다.
     *
     */
    @WorkerThread
    public List<IapPurchase> queryPurchases()
            throws IapException {
        // Reprocessing comes before the fetch; an IapException from it propagates as is, without
        // the QUERY_CONSUMABLE_PURCHASES log entry that the other failures get.
        IapLog.d(TAG, "Execute the consumable purchases query task."
                + "\nuserId: " + userId);

        // 1. Validates the user id.
        if (TextUtils.isEmpty(userId)) {
            // An empty or null id fails with USER_ID_NOT_REGISTERED before any store call.
            IapException exception = new IapException(IapResult.USER_ID_NOT_REGISTERED);
            reportError(exception);

            throw exception;
        }

        // 2. Reprocesses the purchases.
        new ReprocessPurchasesTask(client, "inapp", userId).reprocessPurchases();


        // 3. Fetch the purchases.
        List<IapPurchase> result = fetchPurchases(userId);
        IapLog.d(TAG, "Consumable purchases query was successful: " + result);


        // 4. Reports the result.
        if (!result.isEmpty()) {
            // An empty list is returned without a log entry; with two purchases the message ends
            // in (2 purchases).
            reportPurchases("Consumable purchases query was successful("
                    + result.size() + " purchases).", result);
        }
        return result;
    }

    /**
     * Adds logging around the adapter call and rethrows its exception unchanged.
     */
    @NonNull
    private List<IapPurchase> fetchPurchases(@NonNull String userId)
            throws IapException {
        List<IapPurchase> result;
        try {
            result = client.queryConsumablePurchases(userId);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + exception);
            reportError(exception);

            throw exception;
        }
        return result;
    }

    private void reportPurchases(@NonNull String message, @NonNull List<IapPurchase> result) {
        // Only the product id and payment id of each purchase go into the log.
        List<Map<String, String>> purchaseList = new ArrayList<Map<String, String>>();
        for (IapPurchase purchase : result) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("productId", purchase.getProductId());
            map.put("paymentId", purchase.getPaymentId());
            purchaseList.add(map);
        }

        Map<String, Object> params = new HashMap<String, Object>();
        try {
            params.put("consumablePurchases", new Json(purchaseList).toString());
        } catch (JSONException e) {
            // If JSON encoding fails, the stack trace is printed and the entry is logged without
            // the consumablePurchases parameter.
            e.printStackTrace();
        }
        PurchaseLogger.log(client, "QUERY_CONSUMABLE_PURCHASES", message, userId, params);
    }

    /**
     * Logs the failure with the exception's result under the same event name as the success log.
     */
    private void reportError(@NonNull IapException exception) {
        PurchaseLogger.log(client, "QUERY_CONSUMABLE_PURCHASES", exception.getMessage(), userId, exception.getResult());
    }
}
