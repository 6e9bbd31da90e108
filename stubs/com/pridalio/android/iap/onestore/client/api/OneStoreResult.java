// Stand-in for the ONE store billing library's result codes (part of the ONE store boundary, see
// BillingServiceClient). Numbering is the stand-in's own; the codes travel through Intent extras.
package com.pridalio.android.iap.onestore.client.api;

public enum OneStoreResult {
    RESULT_OK(0, "Success"),
    RESULT_USER_CANCELED(1, "User canceled"),
    RESULT_SERVICE_UNAVAILABLE(2, "Store service unavailable"),
    RESULT_SERVICE_DISCONNECTED(3, "Store service disconnected"),
    RESULT_ERROR(4, "Error"),
    RESULT_NEED_LOGIN(5, "Store login needed"),
    RESULT_NEED_UPDATE(6, "Store app needs an update or install"),
    RESULT_SECURITY_ERROR(7, "Security error");

    private final int code;
    private final String message;

    OneStoreResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return this == RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isError() {
        return isFailure();
    }

    /** Unknown codes give RESULT_ERROR. */
    public static OneStoreResult fromCode(int code) {
        for (OneStoreResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return RESULT_ERROR;
    }
}
