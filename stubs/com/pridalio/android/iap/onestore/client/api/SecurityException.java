// Stand-in for the ONE store billing library's security failure (part of the ONE store boundary,
// see BillingServiceClient). It shadows java.lang.SecurityException; callers name it in full.
package com.pridalio.android.iap.onestore.client.api;

public class SecurityException extends Exception {
}
