// Stand-in for the ONE store billing library's failure (part of the ONE store boundary, see
// BillingServiceClient): carries a OneStoreResult.
package com.pridalio.android.iap.onestore.client.api;

public class OneStoreException extends Exception {
    private final OneStoreResult result;

    public OneStoreException(OneStoreResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public OneStoreResult getResult() {
        return result;
    }
}
