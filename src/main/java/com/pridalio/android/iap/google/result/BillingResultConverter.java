/*
 * Maps store response codes, given bare or carried inside a BillingException, onto IapResult and
 * IapException; both paths share one range check, so they always map a code the same way.
 */
package com.pridalio.android.iap.google.result;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.BillingException;

/**
 * Turns store response codes into results. The store codes -2 to 8 have the same numbers as the
 * {@link IapResult} codes; any other code is {@link IapResult#UNDEFINED_ERROR}.
 */
public final class BillingResultConverter {
    private BillingResultConverter() {
    }

    @NonNull
    public static IapResult toIapResult(int responseCode) {
        return new IapResult(toIapCode(responseCode));
    }

    /**
     * The result keeps the billing exception as its cause.
     */
    @NonNull
    public static IapException toIapException(@NonNull BillingException exception) {
        // The message is the billing exception's own, so only the code is translated.
        return new IapException(toIapCode(exception.getResponseCode()), exception.getMessage(), exception);
    }

    /**
     * Codes from FEATURE_NOT_SUPPORTED through PRODUCT_NOT_OWNED, both bounds included, pass
     * through unchanged; a code below the lower bound or above the upper one becomes
     * UNDEFINED_ERROR.
     */
    private static int toIapCode(int responseCode) {
        return responseCode >= IapResult.FEATURE_NOT_SUPPORTED && responseCode <= IapResult.PRODUCT_NOT_OWNED
                ? responseCode : IapResult.UNDEFINED_ERROR;
    }
}
