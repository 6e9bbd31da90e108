/*
 * Wraps a failed store response code in a checked exception; the code is kept so callers can map
 * it to their own result or rebuild the BillingResult.
 */
package com.pridalio.android.iap.google.billing;

import android.support.annotation.NonNull;

/**
 * A store request that did not answer 0; the message is the response code's description.
 */
public class BillingException extends Exception {
    private final int responseCode;

    public BillingException(int responseCode) {
        super(new BillingResult(responseCode).getMessage());
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @NonNull
    public BillingResult getResult() {
        // A new BillingResult is built from the stored code on every call, so each call returns a
        // separate object.
        return new BillingResult(responseCode);
    }
}
