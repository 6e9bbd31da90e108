// Stand-in for Google Play Billing's purchase-update callback (the store boundary on the device):
// the store reports the outcome of each purchase flow here.
package com.pridalio.android.iap.google.billing.api;

import android.support.annotation.Nullable;

import java.util.List;

public interface BillingConfig {
    void onPurchaseResult(int responseCode, @Nullable List<Purchase> purchases);
}
