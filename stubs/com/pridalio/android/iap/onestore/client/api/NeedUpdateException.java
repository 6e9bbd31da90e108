// Stand-in for the ONE store billing library's "store app must be updated" failure (part of the
// ONE store boundary, see BillingServiceClient).
package com.pridalio.android.iap.onestore.client.api;

public class NeedUpdateException extends Exception {
}
