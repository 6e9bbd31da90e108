/*
 * Builds one audit entry per call and sends it to the shared AuditLogger under a single tag. Each
 * public overload only picks the level and the optional parts before calling the private log
 * method. Overloads without an IapResult log at DEBUG; those with one log at FATAL, even when the
 * result passed is null. The private method fills the map in a fixed order (store settings, user,
 * result, exception detail, purchase, then options), so caller options override earlier keys.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.audit.AuditLogger;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.audit.IapAuditField;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.billing.BillingResult;
import com.pridalio.android.iap.google.billing.api.Purchase;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class IapLogger {

    /**
     * Sent with every entry, so all in-app purchase audit records share one tag.
     */
    private static final String TAG = "toast-iap";

    /**
     * This and the next two overloads are the only DEBUG paths; they never carry a result.
     */
    static void log(@NonNull PurchaseHelper store, @NonNull String action, @NonNull String message, @Nullable String userId) {
        log(store, LogLevel.DEBUG, action, message, userId, null, null, null);
    }

    static void log(@NonNull PurchaseHelper store, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable Map<String, Object> details) {
        log(store, LogLevel.DEBUG, action, message, userId, null, null, details);
    }

    static void log(@NonNull PurchaseHelper store, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable Purchase detail) {
        log(store, LogLevel.DEBUG, action, message, userId, null, detail, null);
    }

    /**
     * Adds product sequence, id, type and activation flag as extra details; with a null product,
     * only store and result data are logged.
     */
    static void log(@NonNull PurchaseHelper store, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable IapResult result, @Nullable IapProduct product) {
        Map<String, Object> details = null;
        if (product != null) {
            details = new HashMap<>();
            details.put(IapAuditField.PRODUCT_SEQ, product.getProductSequence());
            details.put(IapAuditField.PRODUCT_ID, product.getProductId());
            details.put(IapAuditField.PRODUCT_TYPE, product.getProductType());
            details.put(IapAuditField.PRODUCT_ACTIVATED, product.isActivated());
        }
        log(store, LogLevel.FATAL, action, message, userId, result, null, details);
    }

    static void log(@NonNull PurchaseHelper store, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable IapResult result, @Nullable Purchase detail, @Nullable Boolean isPromotion) {
        // The map is created even when the flag is null; an empty map adds nothing when merged.
        Map<String, Object> details = new HashMap<>();
        if (isPromotion != null) {
            details.put(IapAuditField.IS_PROMOTION, isPromotion);
        }
        log(store, LogLevel.FATAL, action, message, userId, result, detail, details);
    }

    static void log(@NonNull PurchaseHelper store, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable IapResult result, @Nullable Purchase detail) {
        log(store, LogLevel.FATAL, action, message, userId, result, detail, null);
    }

    static void log(@NonNull PurchaseHelper store, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable IapResult result) {
        log(store, LogLevel.FATAL, action, message, userId, result, null, null);
    }

    /**
     * Like the result-and-purchase overload above, but also merges caller options, which are
     * applied last.
     */
    static void log(@NonNull PurchaseHelper store, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable IapResult result, @Nullable Purchase detail, @Nullable Map<String, Object> options) {
        log(store, LogLevel.FATAL, action, message, userId, result, detail, options);
    }

    private static void log(@NonNull PurchaseHelper store, @NonNull LogLevel level, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable IapResult result, @Nullable Purchase detail, @Nullable Map<String, Object> options) {

        // Every entry gets the action, app key, zone name and store code, read from the store
        // helper.
        Map<String, Object> details = new HashMap<>();
        details.put(IapAuditField.ACTION, action);
        details.put(IapAuditField.APP_KEY, store.getAppKey());
        details.put(IapAuditField.SERVICE_ZONE, store.getServiceZone().name());
        details.put(IapAuditField.STORE_CODE, store.getStoreCode());

        if (userId != null) {
            // Stored under the literal key "userID" and only when a user id is given.
            details.put("userID", userId);
        }

        Throwable cause = null;

        if (result != null) {
            details.put(IapAuditField.ERROR_CODE, result.getCode());
            details.put(IapAuditField.ERROR_MESSAGE, result.getMessage());
            // Only the result's cause is examined for the detail fields; with no result there is
            // no cause.
            cause = result.getCause();
        }

        if (cause != null) {
            // A Mobill cause adds its own code and message and marks the source as MOBILL; a
            // Billing cause does the same with its response code and GOOGLE.
            if (cause instanceof MobillException) {
                MobillResult r = ((MobillException) cause).getResult();
                details.put(IapAuditField.DETAIL_ERROR_CODE, r.getCode());
                details.put(IapAuditField.DETAIL_ERROR_MESSAGE, r.getMessage());
                details.put(IapAuditField.SOURCE, "MOBILL");
            }

            if (cause instanceof BillingException) {
                BillingResult r = ((BillingException) cause).getResult();
                details.put(IapAuditField.DETAIL_ERROR_CODE, r.getResponseCode());
                details.put(IapAuditField.DETAIL_ERROR_MESSAGE, r.getMessage());
                details.put(IapAuditField.SOURCE, "GOOGLE");
            }
        }

        if (detail != null) {
            // The purchase's product id uses the same key as a product's id in the product
            // overload.
            details.put(IapAuditField.PAYMENT_ID, detail.getOrderId());
            details.put(IapAuditField.PRODUCT_ID, detail.getProductId());

            try {
                // Re-parsing the receipt also throws on bad JSON; the catch then drops the receipt
                // and payload but keeps the order and product ids already set.
                details.put(IapAuditField.RECEIPT, new JSONObject(detail.getOriginalJson()).toString(2));
                String developerPayload = detail.getDeveloperPayload();
                // Decoded the same way DeveloperPayload encodes it; null or empty payloads are
                // skipped.
                if (!TextUtils.isEmpty(developerPayload)) {
                    details.put(IapAuditField.DEVELOPER_PAYLOAD,
                        new JSONObject(new String(Base64.decode(developerPayload, Base64.NO_WRAP))).toString(2));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (options != null) {
            // Applied last, so an option such as isPromotion, or any key set earlier, takes the
            // caller's value.
            details.putAll(options);
        }

        // Looks up the audit logger from the store's context on each call.
        AuditLogger.getInstance(store.getContext()).log(TAG, level, message, details);
    }
}
