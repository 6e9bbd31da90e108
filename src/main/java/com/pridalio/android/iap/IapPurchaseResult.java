/*
 * Pairs an IapResult with an optional IapPurchase. isSuccess and isFailure come from the result
 * alone, not from whether a purchase is present.
 */
package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The outcome of one purchase: the result and, when it went through, the purchase.
 */
public class IapPurchaseResult {
    @NonNull
    private final IapResult result;
    @Nullable
    private final IapPurchase purchase;

    public IapPurchaseResult(@NonNull IapResult result, @Nullable IapPurchase purchase) {
        this.result = result;
        this.purchase = purchase;
    }

    public IapPurchaseResult(@NonNull IapResult result) {
        this(result, null);
    }

    /**
     * Keeps only the exception's result; the exception object and its stack trace are not stored.
     */
    public IapPurchaseResult(@NonNull IapException exception) {
        this(exception.getResult(), null);
    }

    @NonNull
    public IapResult getResult() {
        return result;
    }

    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }

    public boolean isSuccess() {
        return result.isSuccess();
    }

    public boolean isFailure() {
        return result.isFailure();
    }

    @NonNull
    @Override
    public String toString() {
        // When there is no purchase the text ends in null, for example IapPurchaseResult: {result
        // json}, purchase: null.
        return "IapPurchaseResult: " + result.toJsonString() + ", purchase: " + (purchase != null ? purchase.toJsonString() : null);
    }
}
