/*
 * Builds an IapException from a MobillException. toIapCode maps the result code onto an IapResult
 * code. The message is the result's own message or, when that is null, the IAP description of the
 * mapped code. The MobillException stays attached as the cause, so callers can still reach the
 * original result.
 */
package com.pridalio.android.iap.util;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;

/**
 * Turns a failed Mobill call into an {@link IapException} whose cause is the Mobill exception.
 */
public final class MobillResultConverter {
    private MobillResultConverter() {
    }

    @NonNull
    public static IapException newException(@NonNull MobillException exception) {
        MobillResult result = exception.getResult();
        // Only a null message falls back to the IAP description; an empty message is kept as it
        // is.
        String message = result.getMessage() != null ? result.getMessage() : IapResult.getErrorDescription(toIapCode(result.getCode()));
        return new IapException(toIapCode(result.getCode()), message, exception);
    }

    private static int toIapCode(int mobillCode) {
        // The two consumed codes share one IAP code. Any code not listed, including codes added
        // later, becomes UNDEFINED_ERROR instead of failing.
        switch (mobillCode) {
            case MobillResult.NETWORK_ERROR:
                return IapResult.NETWORK_NOT_CONNECTED;
            case MobillResult.INACTIVATED_APP:
                return IapResult.INACTIVATED_APP;
            case MobillResult.DEVELOPER_ERROR:
                return IapResult.DEVELOPER_ERROR;
            case MobillResult.FAIL_PROCESS_VERIFY:
                return IapResult.VERIFY_PURCHASE_FAILED;
            case MobillResult.ALREADY_CONSUMED:
            case MobillResult.ALREADY_CONSUMED_PAYMENT:
                return IapResult.PURCHASE_ALREADY_CONSUMED;
            case MobillResult.REFUNDED_PAYMENT:
                return IapResult.PURCHASE_ALREADY_REFUNDED;
            case MobillResult.REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED:
                return IapResult.REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED;
            default:
                return IapResult.UNDEFINED_ERROR;
        }
    }
}
