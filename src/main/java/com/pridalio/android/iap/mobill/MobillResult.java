package com.pridalio.android.iap.mobill;

import android.support.annotation.Nullable;

/**
 * Outcome of a Mobill call: a numeric code, an optional message and an optional cause. The
 * single-digit codes are 0 (OK), 1, 8 and 9. The four-digit codes group by range: 1xxx billing and
 * validation, 2xxx HTTP and billing results, 3xxx on-gate and shop checks, 5xxx consumption,
 * market and payment status, and 99xx parse and unknown errors.
 */
public class MobillResult {

    /**
     * Successful processing
     */
    public static final int RESULT_OK = 0;

    /**
     * Network error
     */
    public static final int NETWORK_ERROR = 1;

    /**
     * Unsupported operation error occurred
     */
    public static final int DEVELOPER_ERROR = 9;

    /**
     * Deactivated application
     */
    public static final int INACTIVATED_APP = 8;

    /*
     * MobillResult codes
     */

    /**
     * Could not parse request
     */
    public static final int COULD_NOT_PARSE_REQUEST = 9980;

    /**
     * Unknown error
     */
    public static final int UNKNOWN = 9999;

    /**
     * Initial loading failed to retrieve the store application information.
     */
    public static final int ONGATE_API_CANNOT_LOAD_APP_INFO = 3300;

    /**
     * On-gate API processing failed.
     */
    public static final int ONGATE_API_FAIL = 3301;

    /**
     * The Signature does not match.
     */
    public static final int ONGATE_API_SIGNATURE_INVALID = 3401;

    /**
     * The balance of the user's On-cash is insufficient.
     */
    public static final int ONGATE_API_ONCASH_INSUFFICIENT = 3402;

    /**
     * The receiptId (Transaction ID) received from Store SDK is invalid.
     */
    public static final int ONGATE_API_TRANSACTION_ID_INVALID = 3403;

    /**
     * Failed to retrieve market prices
     */
    public static final int ONGATE_API_FAILED_GET_ITEM_PRICE = 3404;

    /**
     * The necessary parameters are missing from the request, so the server process cannot be performed.
     */
    public static final int KAKAOSHOP_HEALTHCHECK_INVALID_PARAM = 3001;

    /**
     * The charging agency server side does not support the requested WEB service.
     */
    public static final int HTTP_ACCESS_ERROR = 2110;

    /**
     * Mobill Content-Type does not support HEADER.
     */
    public static final int HTTP_CONTENT_TYPE_NOT_SUPPORT = 2111;

    /**
     * The Mobill body class information does not match the HTTP Post and GET methods.
     */
    public static final int HTTP_REQUEST_METHOD_NOT_SUPPORT = 2112;


    /**
     * Failed to request a product list.
     */
    public static final int BILLING_INVALID_RESULT = 2102;


    /**
     * Invalid parameter passed
     */
    public static final int INVALID_PARAMETERS = 1100;

    /**
     * Restricted Access by teen protection (Legal representative agreement is necessary)
     */
    public static final int BILLING_NEED_PARENT_AGREE = 1101;

    /**
     * The customer who requested the payment process in a restricted age does not accept an age restriction notice
     */
    public static final int BILLING_NEED_PAYMENT_AGREE = 1102;

    /**
     * Limit exceeded by teen protection
     */
    public static final int BILLING_EXCEED_LIMIT = 1103;

    /**
     * Payment verification processing failed
     */
    public static final int BILLING_PROCESS_FAILED = 1104;

    /**
     * The payment is proceeding normally, and the payment method is not allowed for minors.
     */
    public static final int UNDER_AGE_NOT_PERMITTED = 1113;

    /**
     * Verification process failed.
     */
    public static final int FAIL_PROCESS_VERIFY = 1106;

    /**
     * Application key invalid
     */
    public static final int VALIDATION_FAILED_APPKEY = 1201;

    /**
     * Validation of App sequence failure
     */
    public static final int VALIDATION_FAILED_APPSEQ = 1202;

    /**
     * Validation for item sequence failures
     */
    public static final int VALIDATION_FAILED_ITEMSEQ = 1203;

    /**
     * The purchase failed, but the payment date has not expired.
     */
    public static final int CONSUME_FAILED = 5000;

    /**
     * Exchange rate information is invalid.
     */
    public static final int EXCHANGE_RATE_INVALID = 5001;

    /**
     * Database processing failed.
     */
    public static final int FAIL_PROCESS_DATABASE = 5002;

    /**
     * The access code hasn't been certificated yet, or the code is invalid.
     */
    public static final int INVALID_AUTHENTICATED = 5003;

    /**
     * Allowed IP list access error.
     */
    public static final int INVALID_ALLOWED_IP = 5004;

    /**
     * The money has not been paid, or already has been refunded.
     */
    public static final int INVALID_PAYMENT_STATUS = 5005;

    /**
     * Unsupported request
     */
    public static final int MARKET_UNSUPPORTED_PROCESS = 5006;

    /**
     * Failed to access the user DB or a reservation was impossible
     */
    public static final int FAIL_PROCESS_RESERVE = 5007;

    /**
     * Cannot access the mileage system
     */
    public static final int MILEAGE_ACCESS_FAILED = 5008;

    /**
     * Mileage API call result failed.
     */
    public static final int MILEAGE_FAIL_CODE = 5009;

    /**
     * Purchase token is invalid
     */
    public static final int PURCHASE_TOKEN_INVALID = 5010;

    /**
     * The structures are different between T-Store and ERP.
     */
    public static final int ERP_CURRENCY_ERROR = 5011;

    /**
     * The sign data is invalid in the T-Store API call
     */
    public static final int MARKET_TSTORE_INVALID_SIGNDATA = 5012;

    /**
     * The request failed when calling Store API for Google
     */
    public static final int MARKET_GOOGLE_INVALID_REQUEST = 5013;

    /**
     * When there is no matching in-app item in the Temp table
     */
    public static final int MARKET_APPLE_IN_APP_NOT_MATCHED = 5014;

    /**
     * When a database error occurs during purchase handling of Facebook
     */
    public static final int MARKET_FACEBOOK_PROCESS_ERROR = 5015;

    /**
     * The bill requires the consumption information of the item.
     */
    public static final int CONSUMABLE_LIST = 5016;

    /**
     * Data already exists in the purchase item.
     */
    public static final int ALREADY_PURCHASED = 5017;

    /**
     * Items already consumed (already verified)
     */
    public static final int ALREADY_CONSUMED = 5018;

    /**
     * The payment has already been consumed.
     */
    public static final int ALREADY_CONSUMED_PAYMENT = 5024;

    /**
     * Payment has already been cancelled
     */
    public static final int REFUNDED_PAYMENT = 5025;

    /**
     * The Callback generated on the Redbean has not been delivered.
     */
    public static final int REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED = 5042;


    /**
     * The code of this MobillResult.
     */
    private final int code;

    /**
     * The Human-readable message returned from the result, if this applies
     */
    @Nullable
    private final String message;

    /**
     * The cause between transaction failure
     */
    @Nullable
    private final Throwable cause;

    /**
     * Constructor.
     *
     * @param code The MobillResult code
     * @param message The human-readable message returned from the MobillResult
     * @param cause The cause between transaction failure
     */
    MobillResult(final int code, @Nullable final String message, @Nullable final Throwable cause) {
        // The code is not checked against the constants above, so any int is accepted, including
        // codes not in the list.
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * Constructor which has no cause
     *
     * @param code The MobillResult code
     * @param message The human-readable message returned from the MobillResult
     */
    MobillResult(final int code, @Nullable final String message) {
        // The cause stays null, so getCause() returns null for results made this way.
        this(code, message, null);
    }

    /**
     * @return true if API transaction is success otherwise false
     */
    public boolean isSuccess() {
        // Only RESULT_OK (0) counts as success. Every other code, including unlisted ones, is a
        // failure.
        return this.code == 0;
    }

    /**
     * @return true if API transaction is fail otherwise false
     */
    public boolean isFailure() {
        return !this.isSuccess();
    }

    /**
     * @return The MobillResult code
     */
    public int getCode() {
        return code;
    }

    /**
     * @return The human-readable message returned from the MobillResult
     */
    @Nullable
    public String getMessage() {
        return message;
    }

    /**
     * @return The cause between transaction failure
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * An absent message or cause prints as "null", for example "code: 1, message: null, cause:
     * null".
     */
    @Override
    public String toString() {
        return "code: " + code + ", message: " + message + ", cause: " + cause;
    }
}
