/*
 * Holds the key names for the detail map of an in-app purchase audit entry. The logger fills these
 * keys from store settings, result objects, purchases and products, then hands the map to the
 * audit logger.
 */
package com.pridalio.android.iap.audit;

import com.pridalio.android.audit.AuditField;

public class IapAuditField extends AuditField {
    //*******************************************************************
    // Constants
    //*******************************************************************

    public static final String ACTION                   = "action";
    public static final String APP_KEY                  = "appKey";
    public static final String SERVICE_ZONE             = "serviceZone";
    public static final String STORE_CODE               = "storeCode";
    public static final String ERROR_CODE               = "errorCode";
    public static final String ERROR_MESSAGE            = "errorMessage";
    /**
     * Set only when the result's cause is a Mobill or Billing exception; it holds that inner
     * result's code, next to the outer errorCode.
     */
    public static final String DETAIL_ERROR_CODE        = "detailErrorCode";
    public static final String DETAIL_ERROR_MESSAGE     = "detailErrorMessage";
    public static final String PRODUCT_TYPE             = "productType";
    /**
     * The same key is filled from a product in one logger path and from a purchase in another, so
     * both record the same field name.
     */
    public static final String PRODUCT_ID               = "productIdentifier";
    public static final String PRODUCT_SEQ              = "productSeq";
    /**
     * Filled from the purchase's order id, not from a separate payment object.
     */
    public static final String PAYMENT_ID               = "paymentID";
    /**
     * Holds the purchase's original JSON, re-parsed and pretty-printed with an indent of two.
     */
    public static final String RECEIPT                  = "receipt";
    /**
     * Holds the Base64 payload after decoding it back to indented JSON; it is left out when the
     * payload is empty.
     */
    public static final String DEVELOPER_PAYLOAD        = "developerPayload";
    /**
     * Written only when the caller passes a non-null promotion flag.
     */
    public static final String IS_PROMOTION             = "isPromotion";
    public static final String PRODUCT_DETAILS_LIST     = "products";
    public static final String INVALID_PRODUCT_LIST     = "invalidProducts";
    public static final String ACTIVATED_PURCHASES      = "activatedPurchases";
    public static final String CONSUMABLE_PURCHASES     = "consumablePurchases";
    public static final String PRODUCT_ACTIVATED        = "productActivated";
    /**
     * Set to "MOBILL" or "GOOGLE", whichever exception type produced the detail error fields.
     */
    public static final String SOURCE                   = "source";
}
