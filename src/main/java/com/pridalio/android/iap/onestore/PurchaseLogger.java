/*
 * Builds audit-log records for ONE store purchase steps and sends them through AuditLogger. Each
 * public overload passes a different mix of IapResult, OneStorePurchase and extra data to
 * logInternal. Overloads without an IapResult parameter log at DEBUG, and those with one log at
 * FATAL. logInternal adds common store fields first, then error codes and the cause's MOBILL or
 * ONE store detail, then purchase fields with a readable developer payload. Extra data is merged
 * last.
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.audit.AuditLogger;
import com.pridalio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP 구매 과정 중 로그를 전송하는 클래스이다.
 */
class PurchaseLogger {

    /**
     * Tag attached to every audit record this class sends.
     */
    private static final String TAG = "toast-iap";

    static void log(@NonNull MobillOneStoreAdapter store, @NonNull String action, @NonNull String message,
                    @Nullable String userId) {
        // Plain progress step: no result, purchase or extra data, at DEBUG level.
        logInternal(store, LogLevel.DEBUG, action, message, userId, null, null, null);
    }

    static void log(@NonNull MobillOneStoreAdapter store, @NonNull String action, @NonNull String message,
                    @Nullable String userId, @Nullable Map<String, Object> additionalData) {
        logInternal(store, LogLevel.DEBUG, action, message, userId, null, null, additionalData);
    }

    static void log(@NonNull MobillOneStoreAdapter store, @NonNull String action, @NonNull String message,
                    @Nullable String userId, @Nullable OneStorePurchase purchase) {
        logInternal(store, LogLevel.DEBUG, action, message, userId, null, purchase, null);
    }

    static void log(@NonNull MobillOneStoreAdapter store, @NonNull String action, @NonNull String message,
                    @Nullable String userId, @Nullable IapResult result, @Nullable IapProduct product) {
        // Product fields travel as additional data, so they are merged after every other field in
        // logInternal.
        Map<String, Object> additionalData = null;
        if (product != null) {
            additionalData = new HashMap<>();
            additionalData.put("productSeq", product.getProductSequence());
            additionalData.put("productIdentifier", product.getProductId());
            additionalData.put("productType", product.getProductType());
            additionalData.put("productActivated", product.isActivated());
        }

        // FATAL is chosen by the overload, even when result is passed as null.
        logInternal(store, LogLevel.FATAL, action, message, userId, result, null, additionalData);
    }

    static void log(@NonNull MobillOneStoreAdapter store, @NonNull String action, @NonNull String message,
                    @Nullable String userId, @Nullable IapResult result,
                    @Nullable OneStorePurchase purchase) {
        logInternal(store, LogLevel.FATAL, action, message, userId, result, purchase, null);
    }

    static void log(@NonNull MobillOneStoreAdapter store, @NonNull String action, @NonNull String message,
                    @Nullable String userId, @Nullable IapResult result) {
        logInternal(store, LogLevel.FATAL, action, message, userId, result, null, null);
    }

    private static void logInternal(@NonNull MobillOneStoreAdapter store,
                                    @NonNull LogLevel logLevel,
                                    @NonNull String action,
                                    @NonNull String message,
                                    @Nullable String userId,
                                    @Nullable IapResult result,
                                    @Nullable OneStorePurchase purchase,
                                    @Nullable Map<String, Object> additionalData) {
        // A fresh map for each call, starting with the action and the store's identifying fields.
        Map<String, Object> data = new HashMap<>();
        data.put("action", action);
        data.put("appKey", store.getAppKey());
        data.put("serviceZone", store.getServiceZone().name());
        data.put("storeCode", store.getStoreCode());

        // A null userId leaves the "userID" key out entirely; an empty string is still recorded.
        if (userId != null) {
            data.put("userID", userId);
        }

        Throwable cause = null;
        // Error fields appear only with a result; its cause supplies the detailed error below.
        if (result != null) {
            data.put("errorCode", result.getCode());
            data.put("errorMessage", result.getMessage());
            cause = result.getCause();
        }

        // The detail fields and "source" are set only for MobillException or OneStoreException
        // causes; any other cause adds nothing.
        if (cause != null) {
            if (cause instanceof MobillException) {
                MobillResult mobillResult = ((MobillException) cause).getResult();
                data.put("detailErrorCode", mobillResult.getCode());
                data.put("detailErrorMessage", mobillResult.getMessage());
                data.put("source", "MOBILL");
            }
            if (cause instanceof OneStoreException) {
                OneStoreResult oneStoreResult = ((OneStoreException) cause).getResult();
                data.put("detailErrorCode", oneStoreResult.getCode());
                data.put("detailErrorMessage", oneStoreResult.getMessage());
                data.put("source", "ONESTORE");
            }
        }

        if (purchase != null) {
            data.put("paymentID", purchase.getPaymentId());
            data.put("productIdentifier", purchase.getProductId());
            data.put("receipt", purchase.getReceipt());
            // The payload is decoded the same way DeveloperPayload does, then indented by 2. On a
            // JSONException, only the payload is skipped and the other purchase fields stay.
            try {
                String developerPayload = purchase.getDeveloperPayload();
                if (!TextUtils.isEmpty(developerPayload)) {
                    JSONObject jsonObject = new JSONObject(new String(Base64.decode(developerPayload, Base64.NO_WRAP)));
                    data.put("developerPayload", jsonObject.toString(2));
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        // Applied last, so additional entries replace any earlier key of the same name.
        if (additionalData != null) {
            data.putAll(additionalData);
        }

        // Uses the store's Context to reach the AuditLogger instance, which receives the message,
        // the chosen level and the assembled fields.
        AuditLogger.getInstance(store.getContext()).log(TAG, logLevel, message, data);
    }

}
