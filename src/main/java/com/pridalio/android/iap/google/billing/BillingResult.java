/*
 * Wraps one integer billing response code and turns it into a success flag and a fixed English
 * message. Zero alone counts as success, and every other value, including codes the switch does
 * not know, is a failure.
 */
package com.pridalio.android.iap.google.billing;

public class BillingResult {
    private final int responseCode;

    /**
     * Package-private, so only code in this package creates results; the code is stored as given,
     * with no range check.
     */
    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return describeResponseCode(responseCode);
    }

    /**
     * Only 0 passes; for example code 1 ("User canceled.") makes this false and isFailure true.
     */
    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Maps each code from -2 through 8 to its own text; any other value, such as 9 or -3, falls to
     * the default message.
     */
    private static String describeResponseCode(int responseCode) {
        String descriptor;
        switch (responseCode) {
            case -2:
                descriptor = "Requested feature is not supported.";
                break;
            case -1:
                descriptor = "Play Store service is not connected.";
                break;
            case 0:
                descriptor = "Success.";
                break;
            case 1:
                descriptor = "User canceled.";
                break;
            case 2:
                descriptor = "Network connection is down.";
                break;
            case 3:
                descriptor = "Billing API version is not supported.";
                break;
            case 4:
                descriptor = "Requested product is not available.";
                break;
            case 5:
                descriptor = "Developer error.";
                break;
            case 6:
                descriptor = "Fatal error during the API action.";
                break;
            case 7:
                descriptor = "Failure to purchase since product is already owned.";
                break;
            case 8:
                descriptor = "Failure to consume since product is not owned.";
                break;
            default:
                descriptor = "Unknown response code";
        }
        return descriptor;
    }
}
