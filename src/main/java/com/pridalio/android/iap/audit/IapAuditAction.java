/*
 * Holds the action names written under the action key of each in-app purchase audit entry; each
 * value is spelled the same as its constant name.
 */
package com.pridalio.android.iap.audit;

public class IapAuditAction {
    /**
     * The logger copies these strings into the audit map verbatim, so renaming a value changes
     * what older and newer entries record.
     */
    public static final String SETUP                       = "SETUP";
    public static final String QUERY_PRODUCTS              = "QUERY_PRODUCTS";
    public static final String QUERY_ACTIVATED_PURCHASES   = "QUERY_ACTIVATED_PURCHASES";
    public static final String QUERY_CONSUMABLE_PURCHASES  = "QUERY_CONSUMABLE_PURCHASES";
    public static final String UPDATE_PURCHASES            = "UPDATE_PURCHASES";
    public static final String LAUNCH_PURCHASE             = "LAUNCH_PURCHASE";
    public static final String REPROCESS_PURCHASES         = "REPROCESS_PURCHASES";
    public static final String REPROCESS_LEGACY_PURCHASES  = "REPROCESS_LEGACY_PURCHASES";
    public static final String CONSUME_PURCHASE            = "CONSUME_PURCHASE";
    public static final String CHANGE_PURCHASE_STATUS      = "CHANGE_PURCHASE_STATUS";

    public static final String VERIFY_PURCHASE             = "VERIFY_PURCHASE";
}
